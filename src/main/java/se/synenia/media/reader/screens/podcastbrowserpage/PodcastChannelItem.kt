package se.synenia.media.reader.screens.podcastbrowserpage

/** One channel row of the podcast browser: its slug and the name it shows. */
data class PodcastChannelItem(val slug: String, val name: String)
