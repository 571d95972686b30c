package se.synenia.prenly.domain.model

data class Podcast(val slug: String)
