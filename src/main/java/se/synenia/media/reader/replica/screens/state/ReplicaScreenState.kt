package se.synenia.media.reader.replica.screens.state

import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.media.reader.replica.screens.ReplicaItem
import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * Loading holds no items, so all pager queries exist only on Loaded.
 */
sealed class ReplicaScreenState {
    data object Loading : ReplicaScreenState()

    /**
     * The loaded issues and, per pager, its position; forcePageChangedAnalytics makes the next page
     * selection count as a page change.
     */
    data class Loaded(
        val data: ReplicaScreenData,
        val positionData: Map<ReplicaScreenMode, ReplicaScreenPositionData>,
        val lastReadArticleId: Int?,
        val searchBoxes: ReplicaSearchBoxes?,
        val forcePageChangedAnalytics: Boolean,
        val sharingEnabled: Boolean,
        val continuousMode: Boolean,
        val nextIssueLoading: Boolean = false,
        val prevIssueLoading: Boolean = false,
    ) : ReplicaScreenState() {
        /**
         * The items are built anew on every call, so each query below sorts and flattens the
         * issues again.
         */
        fun replicaItems(mode: ReplicaScreenMode): List<ReplicaItem> = data.items(mode)

        /**
         * getValue throws when mode has no entry, so positionData must hold both modes.
         */
        fun adapterPositionData(mode: ReplicaScreenMode): ReplicaScreenPositionData = positionData.getValue(mode)

        /**
         * Throws when the stored position lies outside the current items.
         */
        fun currentReplicaItem(mode: ReplicaScreenMode): ReplicaItem =
            replicaItems(mode)[adapterPositionData(mode).position.value]

        /**
         * The items come from issuesData, so an item found at a valid position always has its
         * issue here.
         */
        fun currentIssueData(mode: ReplicaScreenMode): ReplicaScreenData.IssueData =
            data.issuesData.getValue(currentReplicaItem(mode).issueId)

        fun getIssueData(issueId: IssueIdentifier): ReplicaScreenData.IssueData? = data.issuesData[issueId]

        /**
         * Returns -1 when the item, compared by equals, is not among this mode's items.
         */
        fun replicaItemAdapterPosition(mode: ReplicaScreenMode, item: ReplicaItem) =
            ReplicaScreenAdapterPos(replicaItems(mode).indexOf(item))

        /** The position of the issue's item with that index (a page number - 1, or a spread index). */
        fun replicaItemAdapterPosition(mode: ReplicaScreenMode, issueId: IssueIdentifier, index: Int) =
            ReplicaScreenAdapterPos(replicaItems(mode).indexOfFirst { it.issueId == issueId && it.index == index })

        /** Where mode's pager shows the item (an interstitial ad is the same item in both pagers). */
        fun initialReplicaPosition(mode: ReplicaScreenMode, item: ReplicaItem) = replicaItemAdapterPosition(mode, item)
    }
}
