package se.synenia.media.reader.widget.startpage

/** One episode of the podcast part (its name as the server sends it), with whether it is playing and whether it was queued. */
data class PodcastEpisodeItem(
    val podcastSlug: String,
    val episodeSlug: String,
    val episodeName: String,
    val isPlaying: Boolean = false,
    val isQueued: Boolean = false,
)
