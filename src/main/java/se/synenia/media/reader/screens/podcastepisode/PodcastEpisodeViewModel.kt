package se.synenia.media.reader.screens.podcastepisode

import androidx.lifecycle.ViewModel
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.prenly.domain.model.PodcastEpisode

/** The podcast episode screen's view model (the arguments of PodcastEpisodeActivity.podcastEpisodeIntent). */
class PodcastEpisodeViewModel(
    private val podcastSlug: String,
    private val podcastName: String,
    private val podcastImageUrl: String,
    private val episodeSlug: String,
    private val episode: PodcastEpisode?,
    private val podcastManager: PodcastManager,
) : ViewModel()
