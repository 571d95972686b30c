package se.synenia.media.reader.screens.adapter.items

/** A row of a PublicationPreviewAdapter; itemId is stable for the same publication or header. */
interface PublicationPreviewAdapterItem {
    /**
     * Must stay the same across list updates for the same row.
     */
    val itemId: Long
}
