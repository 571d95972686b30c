package se.synenia.media.reader.screens.adapter.items

/** A header row above a list of publications. */
data class HeaderArchiveItem(val text: String, override val itemId: Long) : PublicationPreviewAdapterItem
