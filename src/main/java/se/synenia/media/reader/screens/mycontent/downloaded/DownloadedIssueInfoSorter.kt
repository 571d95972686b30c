/*
 * Orders downloaded issues so the most recent download comes first. Issues that share a download
 * date keep the order of that date's insert list. mapInsertIssues first maps each download date to
 * the insert identifiers of an issue that has inserts. The comparator consults that map only when
 * two dates are equal.
 */
package se.synenia.media.reader.screens.mycontent.downloaded

import org.joda.time.DateTime
import se.synenia.media.reader.utils.ArrayUtils
import se.synenia.prenly.domain.model.InsertIssue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.IssueInfo

object DownloadedIssueInfoSorter {
    fun sortIssuesOnDownloadDate(issueInfos: List<IssueInfo>): List<IssueInfo> {
        val issuesWithInserts = mapInsertIssues(issueInfos)

        return issueInfos.sortedWith(
            { a: IssueInfo?, b: IssueInfo? ->
                compareByDownloadDate(
                    issuesWithInserts,
                    a,
                    b
                )
            }
        )
    }

    private fun mapInsertIssues(issueInfos: List<IssueInfo>): Map<DateTime, List<IssueIdentifier>> {
        val issuesWithInserts: MutableMap<DateTime, List<IssueIdentifier>> = HashMap()

        for (issueInfo in issueInfos) {
            val insertIssues = issueInfo.insertIssues

            if (!insertIssues.isNullOrEmpty()) {
                // An issue with inserts must have a download date, or the !! throws.
                val date = issueInfo.downloadedDate!!

                // If two issues with inserts share a date, the later one in the input replaces the
                // earlier entry.
                issuesWithInserts[date] =
                    ArrayUtils.convert(
                        insertIssues,
                        { insertIssue: InsertIssue? -> insertIssue!!.issueIdentifier }
                    )
            }
        }
        return issuesWithInserts
    }

    private fun compareByDownloadDate(
        insertIssues: Map<DateTime, List<IssueIdentifier>>,
        a: IssueInfo?,
        b: IssueInfo?
    ): Int {
        if (a === b) {
            return 0
        }

        // Nulls, and then issues without a download date, sort before every dated issue.
        if (a == null) {
            return -1
        }

        if (b == null) {
            return 1
        }

        val aDate = a.downloadedDate
        val bDate = b.downloadedDate

        if (aDate == null) {
            return -1
        }

        if (bDate == null) {
            return 1
        }

        if (aDate == bDate) {
            val inserts =
                insertIssues[aDate] ?: listOf()
            // An identifier missing from the list has index -1. With inserts [X, Y], comparing X
            // to Y gives 0 - 1 = -1, so X comes first. An unlisted issue sorts before a listed
            // one.
            return inserts.indexOf(a.identifier) - inserts.indexOf(b.identifier)
        }

        // The result is negated so that later dates come first. If a was downloaded at 10:00 and b
        // at 09:00, compareTo gives 1, which is negated to -1, so a goes first.
        return -aDate.compareTo(bDate)
    }
}
