/*
 * Decodes an issue with the default Json config, builds its pages, and checks the lookups between
 * page positions, page numbers, spreads and article ids. The issue has three replica pages in two
 * spreads: spread 100 holds page 1, and spread 101 holds pages 2 and 3. Article 1 sits on page 1
 * and article 2 on page 3. createPages is called before any lookup.
 */
package se.synenia.prenly.domain.model

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.prenly.domain.serialization.defaultJson

@RunWith(RobolectricTestRunner::class)
class IssueTest {
    private val json = """
        {"title_id": 7, "uid": "abc", "default_view": "REPLICA",
         "articles": [{"id": 1}, {"id": 2, "navigatable": false}],
         "sections": [{"id": 10, "name": "News", "article_ids": [1, 2]}],
         "replica_spreads": [
           {"id": 100, "num_pages": 1, "first_page_no": 1, "last_page_no": 1,
            "pages": [{"page_no": 1, "boxes": [{"article_id": 1}]}]},
           {"id": 101, "num_pages": 2, "first_page_no": 2, "last_page_no": 3,
            "pages": [{"page_no": 2}, {"page_no": 3, "boxes": [{"article_id": 2}]}]}
         ]}
    """

    @Test
    fun findsPagesSpreadsAndPositions() {
        val issue = Json.defaultJson.decodeFromString(Issue.serializer(), json)
        issue.createPages()

        assertEquals(IssueIdentifier(7, "abc"), issue.identifier)
        assertEquals(3, issue.replicaPageCount)
        // Positions count from 0, so position 2 is the third page, page number 3.
        val page3 = issue.getReplicaPageByPosition(2)!!
        assertEquals(3, page3.pageNumber)
        assertEquals(2, issue.getPagePosition(page3))
        assertEquals(101, issue.getReplicaSpreadByPage(page3)!!.id)
        // Spread 101 is the second spread, so its position is 1.
        assertEquals(1, issue.getReplicaSpreadPositionByPage(page3))
        assertEquals(1, issue.getPagePositionFromSpreadId(101))
        // This lookup returns a position, not a page: page number 3 sits at position 2.
        assertEquals(2, issue.getReplicaPageByPageNumber(3))
        // Given spread 101 and page number 2, it gives 1, which is the overall position of page 2.
        assertEquals(1, issue.getReplicaPageByPageNumber(101, 2))
        assertEquals(2, issue.getReplicaPagePositionByArticleId(2))
        assertEquals(101, issue.getReplicaSpreadIdByArticleId(2))
        assertEquals(1, issue.getReplicaPageNumberByArticleId(1))

        // Replica layout: one page per navigatable article, bound to the issue's own section copy.
        assertEquals(1, issue.pageCount)
        // Only one article is navigatable, so there is a single page at position 0 and position 1
        // is empty.
        assertNull(issue.getPageByPosition(1))
        val section = issue.getSection(10)!!
        assertSame(issue, section.issue)
        assertEquals(0, issue.getSectionFirstPageInfo(section)!!.index)
    }

    @Test
    fun aCopiedArticleListsEachMediaIdOnce() {
        val article = Json.defaultJson.decodeFromString(Article.serializer(), """{"id": 1, "media": [{"id": "a"}, {"id": "a"}, {"id": "b"}]}""")

        // getUniqueMedia on the copy drops the repeated "a" and keeps first-seen order.
        assertEquals(listOf("a", "b"), Article(article).getUniqueMedia().map { it.id })
    }
}
