package se.synenia.media.reader.screens.startpage.model

import se.synenia.prenly.domain.model.StartPageData

/**
 * What the home tab shows: the start page with its checksums (the start page's, and one that also
 * changes with the preferred title), or the error that kept it from being had.
 */
data class HomePageModel(
    val startPageContent: StartPageContent,
    val startPageChecksum: String? = null,
    val startPageWithTitlesChecksum: String? = null,
    val userPreferredTitle: Int? = null,
) {
    /**
     * Sealed, so a when over Error and Content needs no else branch.
     */
    sealed class StartPageContent {
        data class Error(val throwable: Throwable?) : StartPageContent()
        data class Content(val startPageData: StartPageData?) : StartPageContent()
    }
}
