package se.synenia.media.reader.screens.podcastdetails

import androidx.lifecycle.ViewModel
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.podcastmanager.PodcastManager

class PodcastDetailsViewModel(
    private val args: PodcastDetailsArgs,
    private val podcastManager: PodcastManager,
) : ViewModel() {

    companion object {
        /** Plays the episode once its audio URL has been fetched. */
        fun onEpisodeResult(episode: PodcastEpisodeItem, viewModel: PodcastDetailsViewModel, audioUrl: String) {
            PlayerStateHolder.playExternalAudio(episode.id, audioUrl, episode.imageUrl, episode.title, episode.subtitle, episode.duration)
        }
    }
}
