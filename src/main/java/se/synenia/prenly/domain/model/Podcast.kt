package se.synenia.prenly.domain.model

/** A podcast channel: its slug and the name and description the server gives it. */
data class Podcast(val slug: String, val name: String? = null, val description: String? = null)
