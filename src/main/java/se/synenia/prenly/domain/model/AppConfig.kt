package se.synenia.prenly.domain.model

import java.util.Date
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.model.startpage.TabPage
import se.synenia.prenly.domain.reporting.model.Statistics

/**
 * The app configuration as the app uses it. fetchedFromApi is true when it was just mapped from the
 * API response and false when it was read back from storage.
 */
data class AppConfig(
    val appBaseUrl: String?,
    val appName: String?,
    @JvmField val archiveDatepickerEarliestDate: Date?,
    val auth: Auth?,
    val cmp: Cmp,
    @JvmField val favorites: AppConfigFavorites?,
    val isArchiveSearchEnabled: Boolean,
    @JvmField val homeTabChecksum: String?,
    val isSharingEnabled: Boolean,
    val topBarBackgroundColor: String?,
    val topBarTextColor: String?,
    val tabBarSelectedTextColor: String?,
    val tabBarBackgroundColor: String?,
    @JvmField val tabPages: List<TabPage>,
    val inAppProducts: List<InAppProducts>,
    @JvmField val titlesWithAds: List<Int>,
    @JvmField val startPage: StartPageData?,
    @JvmField val statistics: Statistics,
    @JvmField val mediaHost: String?,
    @JvmField val settings: AppConfigSettings,
    @JvmField val archiveTitleSingleSelect: Boolean,
    val appRating: String?,
    @JvmField val titlePage: TitlePage?,
    val contextToken: ContextToken?,
    @JvmField val collectiveWorkMode: CollectiveWorkMode?,
    val fetchedFromApi: Boolean,
) {
    /** Login happens on the auth provider's web pages (OAuth 2, SPiD), not in the app's own form. */
    val isLoginModuleExternal: Boolean
        get() = auth is OAuth2AuthorizationCode || auth is Spid

    /**
     * True when the config lists any in-app product at all; active is not checked, so inactive
     * products still count.
     */
    fun hasProducts(): Boolean = inAppProducts.isNotEmpty()

    /**
     * jsonValue is the string the API and the stored config use for the mode.
     */
    enum class CollectiveWorkMode(val jsonValue: String) {
        // Continuous is the only mode, so a when over CollectiveWorkMode has one branch;
        // collectiveWorkMode itself may still be null. jsonValue must match the stored and API
        // string exactly.
        Continuous("continuous"),
    }
}
