/*
 * Holds the latest IssueInfo for each IssueIdentifier in one process-wide concurrent map. update
 * replaces any earlier entry under the info's own identifier, and get returns null for an issue
 * never stored.
 */
package se.synenia.media.reader.database

import java.util.concurrent.ConcurrentHashMap
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo

/**
 * The issues known in this run, by identifier.
 */
object RepositoryIssueCacheProvider {
    private val issues = ConcurrentHashMap<IssueIdentifier, IssueInfo>()

    fun get(identifier: IssueIdentifier): IssueInfo? = issues[identifier]

    fun update(issueInfo: IssueInfo) {
        issues[issueInfo.identifier] = issueInfo
    }
}
