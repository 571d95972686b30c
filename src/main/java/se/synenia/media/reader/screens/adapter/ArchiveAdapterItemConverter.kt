/*
 * Maps one IssueInfo to a browsable publication row, copying its fields and adding UI state for
 * that issue, looked up by its identifier.
 */
package se.synenia.media.reader.screens.adapter

import se.synenia.media.reader.screens.adapter.items.PublicationPreviewAdapterItem
import se.synenia.media.reader.screens.adapter.items.PublicationPreviewBrowsableItem
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo

/** Turns issue infos into publication rows, with whether each is being opened or downloaded. */
class ArchiveAdapterItemConverter {
    /**
     * isOpening is true only when the identifier is in currentlyOpening; downloadProgress is the
     * map's value, so an issue missing from the map gets null, which means not downloading.
     */
    fun issueInfoToAdapterItem(
        issueInfo: IssueInfo,
        currentlyOpening: Set<IssueIdentifier>,
        downloadProgress: Map<IssueIdentifier, Int>,
    ): PublicationPreviewAdapterItem = PublicationPreviewBrowsableItem(
        issueIdentifier = issueInfo.identifier,
        name = issueInfo.name,
        thumbnail = issueInfo.thumbnail,
        publicationDate = issueInfo.publicationDate,
        downloadedDate = issueInfo.downloadedDate,
        isOpening = issueInfo.identifier in currentlyOpening,
        downloadProgress = downloadProgress[issueInfo.identifier],
    )
}
