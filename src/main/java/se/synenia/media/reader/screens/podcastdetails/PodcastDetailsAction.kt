/*
 * Actions from the podcast details screen; PodcastDetailsActivity handles OpenEpisode itself and
 * passes the others to PodcastDetailsViewModel.onAction.
 */
package se.synenia.media.reader.screens.podcastdetails

import se.synenia.media.reader.ui.view.ConnectedScrollVisibility

/** What the podcast details screen asks for. */
sealed class PodcastDetailsAction {
    data object Retry : PodcastDetailsAction()
    data object LoadMore : PodcastDetailsAction()
    /**
     * Carries the whole episode row; the activity uses only its id.
     */
    data class OpenEpisode(val episode: PodcastEpisodeItem) : PodcastDetailsAction()
    data class PlayEpisode(val episode: PodcastEpisodeItem) : PodcastDetailsAction()
    data class PauseEpisode(val episode: PodcastEpisodeItem) : PodcastDetailsAction()
    data class ScreenScrolled(val visibility: ConnectedScrollVisibility) : PodcastDetailsAction()
}
