package se.synenia.media.reader.event

/** Posted with the link the server made for sharing an article or a spread. */
data class SharingUrlEvent(val link: String)
