/*
 * Screen events as plain values, each holding only the data its handling needs; the two data
 * objects carry no data at all.
 */
package se.synenia.media.reader.replica.screens.state

import se.synenia.prenly.domain.model.IssueIdentifier

/** One-off events for the replica reader's screen. */
sealed class ReplicaScreenSideEffect {
    data class SetProgressBarVisibility(val visible: Boolean) : ReplicaScreenSideEffect()

    /**
     * The navigation events name two issues: contextIssueId and the issue to open.
     */
    data class OpenOverview(val contextIssueId: IssueIdentifier, val issueId: IssueIdentifier) : ReplicaScreenSideEffect()

    data class OpenArticle(val contextIssueId: IssueIdentifier, val issueId: IssueIdentifier, val articleId: Int) :
        ReplicaScreenSideEffect()

    data object CloseScreen : ReplicaScreenSideEffect()

    data object OnArticleUpdated : ReplicaScreenSideEffect()

    data class ShowMessage(val message: String) : ReplicaScreenSideEffect()
}
