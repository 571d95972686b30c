package se.synenia.media.reader.replica

import android.app.Activity
import se.synenia.media.reader.replica.screens.ReplicaActivity
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier

/** Opens a fetched issue in the replica reader. */
object ReplicaNavigationHelper {
    /** An article id other than -1 opens that article; otherwise the reader opens at [pageNr]. */
    fun openIssue(
        contextIssueIdentifier: IssueIdentifier,
        issue: Issue,
        partId: Int,
        articleId: Int,
        pageNr: Int,
        searchBoxes: ReplicaSearchBoxes?,
        activity: Activity,
    ) {
        // Only -1 means no article. Any other id, 0 included, goes on as an Article destination,
        // and the reader ignores ids that are not above 0.
        val subDestination = if (articleId != -1) ReplicaSubDestination.Article(articleId) else null
        openIssue(contextIssueIdentifier, issue, partId, pageNr, searchBoxes, subDestination, activity)
    }

    fun openIssue(
        contextIssueIdentifier: IssueIdentifier,
        issue: Issue,
        partId: Int,
        pageNr: Int,
        searchBoxes: ReplicaSearchBoxes?,
        subDestination: ReplicaSubDestination?,
        activity: Activity,
    ) {
        activity.startActivity(
            if (subDestination != null) {
                // With a destination, partId, pageNr and searchBoxes are not passed on.
                ReplicaActivity.startActivityWithDestinationIntent(activity, contextIssueIdentifier, issue.identifier, subDestination)
            } else {
                // The spread index is -1 when the part or its spread is not found; the reader
                // reads a negative index as unset.
                ReplicaActivity.startActivityIntent(activity, contextIssueIdentifier, issue.identifier, firstSpreadIndex(issue, partId), pageNr, searchBoxes)
            },
        )
    }

    /**
     * Same as above, without search boxes.
     */
    fun openIssue(
        contextIssueIdentifier: IssueIdentifier,
        issue: Issue,
        partId: Int,
        articleId: Int,
        pageNr: Int,
        activity: Activity,
    ) = openIssue(contextIssueIdentifier, issue, partId, articleId, pageNr, null, activity)

    /** The part's first spread, as its index in the issue (what the reader opens at); -1 when there is none. */
    private fun firstSpreadIndex(issue: Issue, partId: Int): Int {
        val spreadId = issue.parts.find { it.partId == partId }?.getFirstSpreadId() ?: return -1
        // For spread ids [10, 11, 12] and a first spread of 12 this gives 2. A missing spread, or
        // no spreads at all, gives -1.
        return issue.replicaSpreads.orEmpty().indexOfFirst { it.id == spreadId }
    }
}
