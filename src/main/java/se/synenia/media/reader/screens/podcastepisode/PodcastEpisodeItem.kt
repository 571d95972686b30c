package se.synenia.media.reader.screens.podcastepisode

/** The episode the episode screen shows: its channel, title, date and description, and whether it plays. */
data class PodcastEpisodeItem(
    val id: String,
    val podcastName: String,
    val title: String,
    val published: String,
    val description: String,
    val isPlaying: Boolean = false,
)
