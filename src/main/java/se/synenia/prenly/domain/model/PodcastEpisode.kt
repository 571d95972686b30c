package se.synenia.prenly.domain.model

data class PodcastEpisode(val slug: String)
