/*
 * Holds the downloaded list's items and a flag for whether downloads are shown.
 */
package se.synenia.media.reader.screens.mycontent.downloaded

import se.synenia.media.reader.screens.adapter.items.PublicationPreviewAdapterItem

data class DownloadedState(
    val showDownloads: Boolean,
    val items: List<PublicationPreviewAdapterItem>
)
