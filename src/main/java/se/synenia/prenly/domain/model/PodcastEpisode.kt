package se.synenia.prenly.domain.model

/** A podcast episode: its slug and the name, date and description the server gives it. */
data class PodcastEpisode(val slug: String, val name: String? = null, val published: String? = null, val description: String? = null)
