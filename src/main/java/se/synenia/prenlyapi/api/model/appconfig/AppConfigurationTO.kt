/*
 * Maps the whole app configuration document onto one tree of data classes. The top-level class
 * holds the sections, and the nested classes here hold the favorites, archive, theme, settings and
 * title page parts. Auth, consent manager, statistics, tab pages and start page use types from
 * their own files. Polymorphic sections such as auth and cmp are resolved by their own type tags
 * while the tree is read, so a section that cannot be read fails the whole configuration.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * The app configuration as the server sends it. favorites, archive, tab_pages, in_app_products,
 * title_ids_with_ads, settings, title_page and context_token are required; archive dates are
 * "yyyy-MM-dd".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AppConfigurationTO(
    @JsonProperty("app_base_url") val appBaseUrl: String?,
    @JsonProperty("app_name") val appName: String?,
    @JsonProperty("auth") val auth: Auth?,
    @JsonProperty("cmp") val cmp: CmpTO?,
    @JsonProperty("favorites") val favorites: Favorites,
    @JsonProperty("archive") val archive: Archive,
    @JsonProperty("start_page") val startPage: StartPage?,
    @JsonProperty("sharing_enabled") val sharingEnabled: Boolean,
    @JsonProperty("theme") val theme: Theme?,
    @JsonProperty("tab_pages") val tabPages: List<TabPage>,
    @JsonProperty("in_app_products") val inAppProducts: List<InAppProduct>,
    @JsonProperty("title_ids_with_ads") val titleIdsWithAds: List<Int>,
    @JsonProperty("statistics") val statistics: Statistics?,
    @JsonProperty("media_host") val mediaHost: String?,
    @JsonProperty("settings") val settings: Settings,
    @JsonProperty("app_rating") val appRating: String?,
    @JsonProperty("title_page") val titlePage: TitlePage,
    @JsonProperty("context_token") val contextToken: ContextToken,
    @JsonProperty("collective_work_mode") val collectiveWorkMode: String?,
) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Favorites(@JsonProperty("titles_enabled") val titlesEnabled: Boolean)

    /**
     * Jackson's date handling reads datepickerEarliestDate from a "yyyy-MM-dd" string into a
     * java.util.Date, using UTC unless the mapper sets another time zone. The field is null when
     * the server sends no date.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Archive(
        @JsonProperty("datepicker_earliest_date") val datepickerEarliestDate: Date?,
        @JsonProperty("search_enabled") val searchEnabled: Boolean,
        @JsonProperty("title_single_select") val titleSingleSelect: Boolean,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Theme(@JsonProperty("definition") val definition: ThemeDefinition?)

    /**
     * Both bars are optional, so a theme may style only one of them; colors are kept as the
     * server's strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ThemeDefinition(
        @JsonProperty("topbar") val topbar: Topbar?,
        @JsonProperty("tabbar") val tabbar: Tabbar?,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Topbar(
        @JsonProperty("background_color") val backgroundColor: String?,
        @JsonProperty("text_color") val textColor: String?,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Tabbar(
        @JsonProperty("selected_text_color") val selectedTextColor: String?,
        @JsonProperty("background_color") val backgroundColor: String?,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Settings(@JsonProperty("account_delete_url") val accountDeleteUrl: String?)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class TitlePage(@JvmField @JsonProperty("enabled") val enabled: Boolean)
}
