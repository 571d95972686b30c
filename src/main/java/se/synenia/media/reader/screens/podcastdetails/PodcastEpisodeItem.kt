package se.synenia.media.reader.screens.podcastdetails

/** One episode row of the podcast details screen, with what the player shows for it and whether it plays. */
data class PodcastEpisodeItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String?,
    val duration: Int,
    val isPlaying: Boolean = false,
)
