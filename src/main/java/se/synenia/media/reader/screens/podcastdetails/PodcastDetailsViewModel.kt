package se.synenia.media.reader.screens.podcastdetails

import androidx.lifecycle.ViewModel
import se.synenia.media.reader.audio.PlayerStateHolder

class PodcastDetailsViewModel : ViewModel() {

    companion object {
        /** Plays the episode once its audio URL has been fetched. */
        fun onEpisodeResult(episode: PodcastEpisodeItem, viewModel: PodcastDetailsViewModel, audioUrl: String) {
            PlayerStateHolder.playExternalAudio(episode.id, audioUrl, episode.imageUrl, episode.title, episode.subtitle, episode.duration)
        }
    }
}
