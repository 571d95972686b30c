package se.synenia.media.reader.screens.podcastdetails

/** What the podcast details view model is opened with. */
data class PodcastDetailsArgs(val podcastSlug: String)
