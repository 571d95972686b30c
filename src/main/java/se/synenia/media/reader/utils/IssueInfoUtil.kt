/*
 * Wraps an IssueInfo in a new IssueInfoCache.Writer on every call.
 */
package se.synenia.media.reader.utils

import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.prenly.domain.model.IssueInfo

object IssueInfoUtil {
    fun getWriter(issueInfo: IssueInfo): IssueInfoCache.Writer = IssueInfoCache.Writer(issueInfo)
}
