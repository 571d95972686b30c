/*
 * Checks the Java sorter that orders downloaded issues by download date. The sorter returns the
 * very list it was given, reordered, with newer downloads first and each insert placed right after
 * its parent.
 */
package se.synenia.media.reader.screens.mycontent

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import se.synenia.prenly.domain.model.InsertIssue
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueInfo

class MyContentIssueInfoSorterTest {
    /**
     * Builds an IssueInfo for a title and uid with its download date set; inserts becomes the
     * parent's list of insert issues.
     */
    private fun info(titleId: Int, uid: String, downloaded: DateTime, inserts: List<InsertIssue> = emptyList()) =
        IssueInfo(Issue(_titleId = titleId, uid = uid, _insertIssues = inserts)).apply { downloadedDate = downloaded }

    /** The Java sorter sorts the list it is given, in place: inserts follow their parent in its order. */
    @Test
    fun sortsInPlaceNewestFirstWithInsertsInTheirParentsOrder() {
        val newer = DateTime(2024, 3, 5, 8, 0)
        val old = info(1, "old", DateTime(2024, 3, 1, 8, 0))
        val parent = info(1, "parent", newer, listOf(InsertIssue(3, "ins-b"), InsertIssue(2, "ins-a")))
        val insertA = info(2, "ins-a", newer)
        val insertB = info(3, "ins-b", newer)
        // The parent lists ins-b before ins-a. The three newer items share a date and start in a
        // different order, so the result is parent, insertB, insertA, then old.
        val issues = mutableListOf(old, insertA, parent, insertB)

        val sorted = MyContentIssueInfoSorter.sortIssuesOnDownloadDate(issues)

        assertSame(issues, sorted)
        assertEquals(listOf(parent, insertB, insertA, old), sorted)
    }
}
