package se.synenia.prenly.domain.configuration.model

import se.synenia.prenly.domain.model.StartPageData
import se.synenia.prenly.domain.model.TitlePage
import se.synenia.prenly.domain.model.startpage.TabPage

/**
 * The parts of the app configuration the start page is built from, or why there is none.
 */
sealed class StartPageConfiguration {
    /**
     * startPage and titlePage may be null even on success; tabPages is never null but may be
     * empty.
     */
    data class Success(
        val startPage: StartPageData?,
        val titlePage: TitlePage?,
        val tabPages: List<TabPage>,
        val tabBarBackgroundColor: String?,
        val tabBarSelectedTextColor: String?,
        val topBarColor: String?,
    ) : StartPageConfiguration()

    /**
     * This holds the reason the configuration could not be had.
     */
    data class Error(val error: Throwable) : StartPageConfiguration()
}
