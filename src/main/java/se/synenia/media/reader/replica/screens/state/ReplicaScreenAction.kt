package se.synenia.media.reader.replica.screens.state

import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.prenly.domain.model.IssueIdentifier

/** What the replica reader asks its ReplicaScreenActionProcessor to do. */
sealed class ReplicaScreenAction {
    /**
     * Load the issue, read in the context of contextIssueIdentifier (its parent issue, or the issue
     * itself), at an article, spread id or 1-based page number; firstTime is false when the screen
     * is recreated, so the destination is not opened again.
     */
    data class Init(
        val contextIssueIdentifier: IssueIdentifier,
        val issueIdentifier: IssueIdentifier,
        val initArticleId: Int? = null,
        val initSpreadId: Int? = null,
        val initPageNumber: Int? = null,
        val searchBoxes: ReplicaSearchBoxes? = null,
        val firstTime: Boolean = true,
        val initDestination: ReplicaSubDestination? = null,
    ) : ReplicaScreenAction()

    /**
     * itemPosition is an adapter position in the pager of currentScreenMode. It is not a page
     * number or spread index.
     */
    data class OnPageSelected(val currentScreenMode: ReplicaScreenMode, val itemPosition: Int) : ReplicaScreenAction()

    /**
     * Sent when the pager of currentScreenMode stops scrolling.
     */
    data class OnPageStateIdle(val currentScreenMode: ReplicaScreenMode) : ReplicaScreenAction()

    data class UpdateArticleId(val articleId: Int) : ReplicaScreenAction()

    /**
     * This is the spread's id, not its index among the issue's items.
     */
    data class ShowReplicaSpread(val spreadId: Int) : ReplicaScreenAction()

    data class ShowReplicaIssue(val issueId: IssueIdentifier) : ReplicaScreenAction()

    data class ShowInterstitialAd(val issueId: IssueIdentifier) : ReplicaScreenAction()

    data object FetchNext : ReplicaScreenAction()

    data object FetchPrevious : ReplicaScreenAction()
}
