package se.synenia.media.reader.screens.startpage.model

import java.io.Serializable

/** A tab the start page shows, as the view layer sees it. */
data class TabPage(
    val id: String,
    val icon: se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon,
    val name: String?,
    val type: TabPageType,
    val customTabProperties: se.synenia.prenly.domain.model.startpage.TabPage.CustomTabProperties?,
) {
    /** Goes into a Bundle under "arg_open_tab". */
    enum class TabPageType : Serializable { START, ARCHIVE, MY_CONTENT, TITLE_PAGE, PODCASTS, SETTINGS, CUSTOM }
}

/** Tab ids are the tab's position, so two tabs of one type (web tabs) stay apart. */
fun startPageTabPagesFromDomainModels(tabPages: List<se.synenia.prenly.domain.model.startpage.TabPage>): List<TabPage> =
    tabPages.mapIndexedNotNull { index, tabPage ->
        val type = TabPage.TabPageType.entries.firstOrNull { it.name == tabPage.type.name } ?: return@mapIndexedNotNull null
        // The id is the index in the domain list, counted before unknown types are dropped, so ids
        // can skip: with three tabs and the middle type unknown, ids are "0" and "2".
        TabPage(index.toString(), tabPage.icon, tabPage.name, type, tabPage.customTabProperties)
    }
