/*
 * Actions from the podcast browser screen to PodcastBrowserViewModel.onAction;
 * PodcastBrowserFragment handles OpenChannel itself and starts the details screen for its slug.
 */
package se.synenia.media.reader.screens.podcastbrowserpage

import se.synenia.media.reader.ui.view.ConnectedScrollVisibility

/** What the podcast browser screen asks for. */
sealed class PodcastBrowserAction {
    data object Load : PodcastBrowserAction()
    data object Retry : PodcastBrowserAction()
    data class OpenChannel(val slug: String) : PodcastBrowserAction()
    data class ScreenScrolled(val visibility: ConnectedScrollVisibility) : PodcastBrowserAction()
}
