package se.synenia.media.reader.screens.podcastbrowserpage

import androidx.lifecycle.ViewModel
import se.synenia.media.reader.podcastmanager.PodcastManager

/** The podcast browser's view model. */
class PodcastBrowserViewModel(private val podcastManager: PodcastManager) : ViewModel()
