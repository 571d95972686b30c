/*
 * Holds the settings of the app's own consent dialog: its texts (an introduction, a
 * custom-settings section and one entry per purpose) and two expiry values, one for a consent and
 * one for a fully rejected consent.
 */
package se.synenia.prenly.domain.consentmanagement

data class PrenlyCmp(
    val featureByPurpose: FeatureByPurpose?,
    val versionHash: String?,
    val config: Config,
) : Cmp {
    data class Config(
        val texts: PrenlyCmpTexts,
        val consentExpiresIn: Int,
        val fullyRejectedConsentExpiresIn: Int,
    ) {
        data class PrenlyCmpTexts(
            val introduction: PrenlyCmpTextComponent,
            val customSettings: PrenlyCmpTextComponent,
            val purposes: List<PrenlyPurposes>,
        )

        /**
         * Both heading and descriptionHtml are nullable; the introduction and the custom-settings
         * section each have one such pair.
         */
        data class PrenlyCmpTextComponent(val heading: String?, val descriptionHtml: String?)

        /**
         * enabled and expanded are the settings dialog's state for this purpose; the config
         * leaves both off.
         */
        data class PrenlyPurposes @JvmOverloads constructor(
            val id: String,
            val heading: String?,
            val descriptionHtml: String?,
            val enabled: Boolean = false,
            val expanded: Boolean = false,
        )
    }
}
