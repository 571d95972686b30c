/*
 * Checks that the downloaded-issues sorter puts newer downloads first and places each parent's
 * inserts right after the parent, in the order the parent lists them.
 */
package se.synenia.media.reader.screens.mycontent.downloaded

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import se.synenia.prenly.domain.model.InsertIssue
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueInfo

class DownloadedIssueInfoSorterTest {
    private fun info(titleId: Int, uid: String, downloaded: DateTime, inserts: List<InsertIssue> = emptyList()) =
        IssueInfo(Issue(_titleId = titleId, uid = uid, _insertIssues = inserts)).apply { downloadedDate = downloaded }

    @Test
    fun sortsNewestFirstWithInsertsAfterTheirParent() {
        val older = DateTime(2024, 3, 1, 8, 0)
        val newer = DateTime(2024, 3, 5, 8, 0)
        val old = info(1, "old", older)
        val parent = info(1, "parent", newer, listOf(InsertIssue(2, "ins-a"), InsertIssue(3, "ins-b")))
        val insertA = info(2, "ins-a", newer)
        val insertB = info(3, "ins-b", newer)

        // The input starts mixed. The parent names ins-a and then ins-b, so they follow it in that
        // order, and the issue downloaded four days earlier goes last.
        val sorted = DownloadedIssueInfoSorter.sortIssuesOnDownloadDate(listOf(insertB, old, insertA, parent))

        assertEquals(listOf(parent, insertA, insertB, old), sorted)
    }
}
