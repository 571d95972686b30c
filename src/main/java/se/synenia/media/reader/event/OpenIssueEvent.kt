package se.synenia.media.reader.event

import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier

/**
 * Posted when a fetched issue is ready to be shown: the reader opens it at the part, article and
 * page given (0 for the defaults).
 */
class OpenIssueEvent(
    @JvmField val mContextIssueIdentifier: IssueIdentifier?,
    @JvmField val mIssue: Issue,
    @JvmField val partId: Int,
    @JvmField val articleId: Int,
    @JvmField val pageNr: Int,
    @JvmField val searchBoxes: ReplicaSearchBoxes? = null,
)
