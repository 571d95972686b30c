/*
 * Describes one tab of the app: its name, a type that picks the screen, an icon and optional
 * custom tab properties. Enum constants are matched to their JSON strings through @JsonProperty,
 * so "my-content", for example, reads as MY_CONTENT. The UNKNOWN fallback from
 * @JsonEnumDefaultValue applies only when the mapper enables
 * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE. Otherwise an unrecognised string fails reading.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One tab of the app. A type or icon the app doesn't know reads as UNKNOWN.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TabPage(
    @JvmField @JsonProperty("name") val name: String?,
    @JvmField @JsonProperty("type") val type: TabPageType,
    @JvmField @JsonProperty("icon") val icon: TabPageIcon,
    @JvmField @JsonProperty("custom_tab_properties") val customTabProperties: CustomTabProperties?,
) {
    /**
     * A new tab type needs a constant with its JSON string here; UNKNOWN also matches the literal
     * "unknown".
     */
    enum class TabPageType {
        @JsonProperty("start") START,
        @JsonProperty("archive") ARCHIVE,
        @JsonProperty("my-content") MY_CONTENT,
        @JsonProperty("title-page") TITLE_PAGE,
        @JsonProperty("podcasts") PODCASTS,
        @JsonProperty("settings") SETTINGS,
        @JsonProperty("custom") CUSTOM,
        @JsonEnumDefaultValue @JsonProperty("unknown") UNKNOWN,
    }

    /**
     * Icon names are the hyphenated JSON strings, such as "user-with-paper" for USER_WITH_PAPER;
     * UNKNOWN also matches "unknown".
     */
    enum class TabPageIcon {
        @JsonProperty("calendar") CALENDAR,
        @JsonProperty("cart") CART,
        @JsonProperty("chess-horse") CHESS_HORSE,
        @JsonProperty("clock") CLOCK,
        @JsonProperty("contact") CONTACT,
        @JsonProperty("download") DOWNLOAD,
        @JsonProperty("gallery") GALLERY,
        @JsonProperty("gear") GEAR,
        @JsonProperty("grid") GRID,
        @JsonProperty("headphones") HEADPHONES,
        @JsonProperty("heart") HEART,
        @JsonProperty("heart-outline") HEART_OUTLINE,
        @JsonProperty("house") HOUSE,
        @JsonProperty("link") LINK,
        @JsonProperty("list") LIST,
        @JsonProperty("magnifier") MAGNIFIER,
        @JsonProperty("microphone") MICROPHONE,
        @JsonProperty("news") NEWS,
        @JsonProperty("newspaper") NEWSPAPER,
        @JsonProperty("search") SEARCH,
        @JsonProperty("sudoku") SUDOKU,
        @JsonProperty("tools") TOOLS,
        @JsonProperty("user") USER,
        @JsonProperty("user-with-paper") USER_WITH_PAPER,
        @JsonProperty("video") VIDEO,
        @JsonProperty("web") WEB,
        @JsonEnumDefaultValue @JsonProperty("unknown") UNKNOWN,
    }

    /**
     * When this block is present every field must be given: url and the extraHttpHeaders list are
     * non-null, and both flags are primitive booleans exposed as public fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class CustomTabProperties(
        @JvmField @JsonProperty("extra_http_headers") val extraHttpHeaders: List<String>,
        @JvmField @JsonProperty("url") val url: String,
        @JvmField @JsonProperty("show_browser_navigator") val showBrowserNavigator: Boolean,
        @JvmField @JsonProperty("enable_js_bridge") val enableJsBridge: Boolean,
    )
}
