/*
 * Describes one tab: its icon, optional name, kind and nullable custom-tab properties.
 */
package se.synenia.prenly.domain.model.startpage

data class TabPage(
    val icon: TabPageIcon,
    val name: String?,
    val type: TabPageType,
    val customTabProperties: CustomTabProperties?,
) {
    /**
     * Both enums end in UNKNOWN, a value of their own beside the named tab kinds and icons.
     */
    enum class TabPageType { START, ARCHIVE, MY_CONTENT, TITLE_PAGE, PODCASTS, SETTINGS, CUSTOM, UNKNOWN }

    enum class TabPageIcon {
        CALENDAR, CART, CHESS_HORSE, CLOCK, CONTACT, DOWNLOAD, GALLERY, GEAR, GRID, HEADPHONES, HEART,
        HEART_OUTLINE, HOUSE, LINK, LIST, MAGNIFIER, MICROPHONE, NEWS, NEWSPAPER, SEARCH, SUDOKU, TOOLS,
        USER, USER_WITH_PAPER, VIDEO, WEB, UNKNOWN,
    }

    /**
     * Settings for a custom tab: extra HTTP headers, its URL, and whether to show browser
     * navigation and enable the JS bridge.
     */
    data class CustomTabProperties(
        val extraHttpHeaders: List<String>,
        val url: String,
        val showBrowserNavigator: Boolean,
        val enableJsBridge: Boolean,
    )
}
