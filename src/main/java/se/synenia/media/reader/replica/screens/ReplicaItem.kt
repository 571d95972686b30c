package se.synenia.media.reader.replica.screens

import se.synenia.prenly.domain.model.InsertIssue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.ReplicaPage
import se.synenia.prenly.domain.model.ReplicaSpread
import se.synenia.prenly.domain.model.TitleInterstitialAd

/** One item of a replica pager; index is its place among its issue's items of that pager. */
sealed class ReplicaItem {
    abstract val issueId: IssueIdentifier
    abstract val index: Int
}

/** A page; page numbers count from 1, so page n is item n - 1. */
data class ReplicaPageItem(override val issueId: IssueIdentifier, val spreadIndex: Int, val page: ReplicaPage) :
    ReplicaItem() {
    override val index: Int get() = page.pageNumber - 1
}

data class ReplicaSpreadItem(override val issueId: IssueIdentifier, override val index: Int, val spread: ReplicaSpread) :
    ReplicaItem() {
    /** The page items of the spread's pages. */
    val pageIndexes: List<Int> get() = spread.pages.map { it.pageNumber - 1 }
}

/** A group of the issue's insert issues, shown after its pages or spreads. */
data class ReplicaAttachmentItem(
    override val issueId: IssueIdentifier,
    override val index: Int,
    val attachmentIndex: Int,
    val insertIssues: List<InsertIssue>,
) : ReplicaItem()

/** The title's interstitial ad, the same item in both pagers, after the issue's own items. */
data class InterstitialItem(override val issueId: IssueIdentifier, val ad: TitleInterstitialAd) : ReplicaItem() {
    override val index: Int get() = -1
}
