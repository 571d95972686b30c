/*
 * Describes one tab of an app configuration as a kotlinx.serialization model: a tab type, an icon,
 * an optional name and optional URL settings in CustomTabProperties. @SerialName maps each enum
 * constant to a lowercase, hyphenated string and maps snake_case keys to camelCase properties.
 */
package se.synenia.storage.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * type and icon have no defaults, so input must carry both, while name and custom_tab_properties
 * may be absent and then become null.
 */
@Serializable
data class TabPage(
    val type: TabPageType,
    val icon: TabPageIcon,
    val name: String? = null,
    @SerialName("custom_tab_properties")
    val customTabProperties: CustomTabProperties? = null,
) {
    enum class TabPageType {
        @SerialName("start")
        START,

        @SerialName("archive")
        ARCHIVE,

        @SerialName("my-content")
        MY_CONTENT,

        @SerialName("title-page")
        TITLE_PAGE,

        @SerialName("podcasts")
        PODCASTS,

        @SerialName("settings")
        SETTINGS,

        @SerialName("custom")
        CUSTOM,

        /**
         * UNKNOWN is simply the value "unknown"; nothing here maps other strings to it.
         */
        @SerialName("unknown")
        UNKNOWN,
    }

    enum class TabPageIcon {
        @SerialName("calendar")
        CALENDAR,

        @SerialName("cart")
        CART,

        @SerialName("chess-horse")
        CHESS_HORSE,

        @SerialName("clock")
        CLOCK,

        @SerialName("contact")
        CONTACT,

        @SerialName("download")
        DOWNLOAD,

        @SerialName("gallery")
        GALLERY,

        @SerialName("gear")
        GEAR,

        @SerialName("grid")
        GRID,

        @SerialName("headphones")
        HEADPHONES,

        @SerialName("heart")
        HEART,

        @SerialName("heart-outline")
        HEART_OUTLINE,

        @SerialName("house")
        HOUSE,

        @SerialName("link")
        LINK,

        @SerialName("list")
        LIST,

        @SerialName("magnifier")
        MAGNIFIER,

        @SerialName("microphone")
        MICROPHONE,

        @SerialName("news")
        NEWS,

        @SerialName("newspaper")
        NEWSPAPER,

        @SerialName("search")
        SEARCH,

        @SerialName("sudoku")
        SUDOKU,

        @SerialName("tools")
        TOOLS,

        @SerialName("user")
        USER,

        @SerialName("user-with-paper")
        USER_WITH_PAPER,

        @SerialName("video")
        VIDEO,

        @SerialName("web")
        WEB,

        @SerialName("unknown")
        UNKNOWN,

    }

    /**
     * url has no default and must be present; the other three fall back to false, false and an
     * empty list. The var fields stay mutable after decoding, unlike TabPage's.
     */
    @Serializable
    data class CustomTabProperties(
        var url: String,
        @SerialName("show_browser_navigator")
        var showBrowserNavigator: Boolean = false,
        @SerialName("enable_js_bridge")
        var enableJsBridge: Boolean = false,
        @SerialName("extra_http_headers")
        var extraHttpHeaders: List<String> = listOf()
    )
}
