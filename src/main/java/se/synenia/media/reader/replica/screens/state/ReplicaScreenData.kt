package se.synenia.media.reader.replica.screens.state

import se.synenia.media.reader.replica.screens.InterstitialItem
import se.synenia.media.reader.replica.screens.ReplicaAttachmentItem
import se.synenia.media.reader.replica.screens.ReplicaItem
import se.synenia.media.reader.replica.screens.ReplicaPageItem
import se.synenia.media.reader.replica.screens.ReplicaSpreadItem
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TitleInterstitialAd

/**
 * The issues of a replica reader: the context issue, the issues that can be read in it (its insert
 * issues, in order) and the loaded ones.
 */
data class ReplicaScreenData(
    val contextIssueId: IssueIdentifier,
    val issueIdentifiers: List<IssueIdentifier>,
    val issuesData: Map<IssueIdentifier, IssueData>,
) {
    /**
     * A pager's items: the loaded issues in issueIdentifiers order (one not listed there first), each
     * with its pages or spreads, then its attachments, then its interstitial ad.
     */
    fun items(mode: ReplicaScreenMode): List<ReplicaItem> =
        issuesData.values.sortedBy { issueIdentifiers.indexOf(it.issue.identifier) }.flatMap { issueData ->
            val own = if (mode == ReplicaScreenMode.Page) issueData.pageItems else issueData.spreadItems
            // Positions run across issues, so an item's adapter position differs from its index.
            // For example, if issue A has 3 pages, 1 attachment and an ad (positions 0 to 4),
            // issue B's first page sits at position 5.
            own + issueData.attachments(mode) +
                listOfNotNull(issueData.nextItemInterstitialAd?.let { InterstitialItem(issueData.issue.identifier, it) })
        }

    /**
     * This holds both modes' items, so switching pager needs no reload. Attachments default to
     * none.
     */
    data class IssueData(
        val issue: Issue,
        val pageItems: List<ReplicaPageItem>,
        val spreadItems: List<ReplicaSpreadItem>,
        val pageAttachments: List<ReplicaAttachmentItem> = emptyList(),
        val spreadAttachments: List<ReplicaAttachmentItem> = emptyList(),
        val nextItemInterstitialAd: TitleInterstitialAd?,
        val title: Title,
    ) {
        fun attachments(mode: ReplicaScreenMode): List<ReplicaAttachmentItem> =
            if (mode == ReplicaScreenMode.Page) pageAttachments else spreadAttachments
    }
}
