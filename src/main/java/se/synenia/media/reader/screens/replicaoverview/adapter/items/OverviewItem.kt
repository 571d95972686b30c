package se.synenia.media.reader.screens.replicaoverview.adapter.items

import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewActivity
import se.synenia.prenly.domain.model.InsertIssue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.ReplicaSpread

/** One item of the replica overview; bookmark is the part a spread item begins or belongs to. */
sealed class OverviewItem {
    /**
     * Only Insert fixes this to false; Spread and Interstitial take it as a constructor value.
     */
    abstract val isSelected: Boolean
    /**
     * Null unless overridden, and only Spread overrides it, so Insert and Interstitial items never
     * carry a part.
     */
    open val bookmark: ReplicaOverviewActivity.Part? get() = null

    /** A spread's thumbnail; spreadIndex is its place in its issue. */
    data class Spread(
        val issueIdentifier: IssueIdentifier,
        val spreadIndex: Int,
        val spread: ReplicaSpread,
        override val isSelected: Boolean,
        override val bookmark: ReplicaOverviewActivity.Part?,
    ) : OverviewItem()

    /** An insert issue; expanded, its spreads follow it. */
    data class Insert(val insertIssue: InsertIssue, val expanded: Boolean) : OverviewItem() {
        override val isSelected: Boolean get() = false
    }

    data class Interstitial(val item: InterstitialAdItem, override val isSelected: Boolean) : OverviewItem()
}
