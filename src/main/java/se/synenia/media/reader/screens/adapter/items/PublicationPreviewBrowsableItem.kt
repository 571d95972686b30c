package se.synenia.media.reader.screens.adapter.items

import org.joda.time.DateTime
import org.joda.time.LocalDate
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media

/**
 * An issue row that opens the issue when tapped. downloadProgress is the percent done while it
 * downloads (else null); downloadedDate is set once it is on the device.
 */
data class PublicationPreviewBrowsableItem(
    override val issueIdentifier: IssueIdentifier,
    val name: String?,
    val thumbnail: Media?,
    val publicationDate: LocalDate?,
    val downloadedDate: DateTime?,
    val isOpening: Boolean,
    val downloadProgress: Int?,
) : PublicationPreviewAdapterItem, RemovableItem {
    /**
     * Only the issue identifier counts, so the same issue keeps its id while its progress or dates
     * change.
     */
    override val itemId: Long
        get() = issueIdentifier.hashCode().toLong()

    /**
     * True once downloadedDate is set, whatever downloadProgress holds.
     */
    val isDownloaded: Boolean
        get() = downloadedDate != null
}
