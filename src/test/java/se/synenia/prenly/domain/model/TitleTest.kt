/*
 * Round-trips titles through readJsonList and writeJsonList. The JSON uid becomes the id, the
 * sharing flag allows article sharing, and a title with only a uid still reads. Null reads as an
 * empty list and writes as "[]".
 */
package se.synenia.prenly.domain.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TitleTest {
    @Test
    fun readsAndWritesJsonLists() {
        val titles = Title.readJsonList(
            """[{"uid": 3, "name": "Daily", "locale": "sv_SE", "sharing": {"article_sharing_enabled": true}}, {"uid": 4}]"""
        )
        assertEquals(listOf(3, 4), titles.map { it.id })
        assertTrue(titles[0].isArticleSharingAllowed())

        assertEquals(titles, Title.readJsonList(Title.writeJsonList(titles)))
        assertEquals(emptyList<Title>(), Title.readJsonList(null))
        assertEquals("[]", Title.writeJsonList(null))
    }
}
