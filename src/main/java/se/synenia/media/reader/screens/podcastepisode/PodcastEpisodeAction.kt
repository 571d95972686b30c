/*
 * The five requests PodcastEpisodeViewModel.onAction handles. ScreenScrolled alone carries data:
 * the top bar's new visibility.
 */
package se.synenia.media.reader.screens.podcastepisode

import se.synenia.media.reader.ui.view.ConnectedScrollVisibility

/** What the podcast episode screen asks for. */
sealed class PodcastEpisodeAction {
    data object Retry : PodcastEpisodeAction()
    data object Play : PodcastEpisodeAction()
    data object Pause : PodcastEpisodeAction()
    data object Queue : PodcastEpisodeAction()
    data class ScreenScrolled(val visibility: ConnectedScrollVisibility) : PodcastEpisodeAction()
}
