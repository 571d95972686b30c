/*
 * Holds the app configuration decoded by kotlinx.serialization, where each SerialName maps a
 * snake_case key of the serialized form to a Kotlin property. Every property has a default, so a
 * key left out of the input takes null, false, an empty list or a fresh Settings instead of making
 * decoding fail. The archive datepicker date is converted through DateSerializer rather than read
 * as a plain value.
 */
package se.synenia.storage.model.appconfig

import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import unnamed.DateSerializer

/**
 * Settings is the only nested section that is not nullable, so readers need no null check for it.
 * For example, input with only "app_name" decodes to appName set, isSharingEnabled false and
 * tabPages empty.
 */
@Serializable
data class AppConfigurationStorage(
    @SerialName("app_base_url")
    val appBaseUrl: String? = null,
    @SerialName("app_name")
    val appName: String? = null,
    @SerialName("archive_datepicker_earliest_date")
    @Serializable(with = DateSerializer::class)
    val archiveDatepickerEarliestDate: Date? = null,
    @SerialName("auth")
    val auth: Auth? = null,
    @SerialName("cmp")
    val cmp: CmpStorageModel? = null,
    @SerialName("favorites")
    val favorites: Favorites? = null,
    @SerialName("app_has_issue_search")
    val isAppHasIssueSearch: Boolean = false,
    @SerialName("start_page_archive")
    val startPageArchive: String? = null,
    @SerialName("sharing_enabled")
    val isSharingEnabled: Boolean = false,
    @SerialName("top_bar_background_color")
    val topBarBackgroundColor: String? = null,
    @SerialName("top_bar_text_color")
    val topBarTextColor: String? = null,
    @SerialName("tab_bar_selected_text_color")
    val tabBarSelectedTextColor: String? = null,
    @SerialName("tab_bar_background_color")
    val tabBarBackgroundColor: String? = null,
    @SerialName("tab_pages")
    val tabPages: List<TabPage> = listOf(),
    @SerialName("in_app_products")
    val inAppProducts: List<InAppProducts> = listOf(),
    @SerialName("title_ids_with_ads")
    val titlesWithAds: List<Int> = listOf(),
    @SerialName("start_page")
    val startPage: StartPageData? = null,
    @SerialName("statistics")
    val statistics: Statistics? = null,
    @SerialName("media_host")
    val mediaHost: String? = null,
    @SerialName("settings")
    val settings: Settings = Settings(),
    @SerialName("archive_title_single_select")
    val archiveTitleSingleSelect: Boolean = false,
    @SerialName("app_rating")
    val appRating: String? = null,
    @SerialName("title_page")
    val titlePage: TitlePage? = null,
    @SerialName("collective_work_mode")
    val collectiveWorkMode: String? = null,
    @SerialName("context_token")
    val contextToken: ContextToken? = null,
)
