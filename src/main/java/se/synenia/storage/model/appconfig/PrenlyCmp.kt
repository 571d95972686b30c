/*
 * Stores the consent manager chosen when the cmp "type" is "prenly". It holds the feature map, the
 * version hash, and the texts and expiry values its config needs.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("prenly")
data class PrenlyCmp(
    @SerialName("feature_by_purpose")
    val featureByPurpose: FeatureByPurpose,
    @SerialName("version_hash")
    val versionHash: String?,
    val config: Config,
) : CmpStorageModel {
    /**
     * Both expiry values are non-null Ints, one for consent in general and one for a fully
     * rejected consent.
     */
    @Serializable
    data class Config(
        val texts: PrenlyCmpTexts,
        @SerialName("consent_expires_in")
        val consentExpiresIn: Int,
        @SerialName("fully_rejected_consent_expires_in")
        val fullyRejectedConsentExpiresIn: Int,
    ) {
        /**
         * Introduction and custom-settings texts, plus one entry per purpose.
         */
        @Serializable
        data class PrenlyCmpTexts(
            val introduction: PrenlyCmpTextComponent,
            @SerialName("custom_settings")
            val customSettings: PrenlyCmpTextComponent,
            val purposes: List<PrenlyPurposesTO>,
        )

        @Serializable
        data class PrenlyCmpTextComponent(
            val heading: String?,
            @SerialName("description_html")
            val descriptionHtml: String?,
        )

        /**
         * Only the purpose id is non-nullable; heading and description HTML may be null.
         */
        @Serializable
        data class PrenlyPurposesTO(
            val id: String,
            val heading: String?,
            @SerialName("description_html")
            val descriptionHtml: String?,
        )
    }
}
