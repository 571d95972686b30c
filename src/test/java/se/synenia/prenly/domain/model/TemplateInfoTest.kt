/*
 * Parses a JSON array of template infos. listFromJson must keep the entries in order and stamp the
 * given title id, 7, on every one, because the JSON carries none.
 */
package se.synenia.prenly.domain.model

import org.junit.Assert.assertEquals
import org.junit.Test

class TemplateInfoTest {
    @Test
    fun listFromJsonSetsTitleIdOnEachEntry() {
        val infos = TemplateInfo.listFromJson(
            """[{"id": "1", "name": "article", "checksum": "c1", "last_modified": "2024-03-05T10:00:00.000Z"},
                {"id": "2", "name": "section", "checksum": "c2", "last_modified": "2024-03-06T10:00:00.000Z"}]""",
            7
        )
        assertEquals(listOf("article", "section"), infos.map { it.name })
        assertEquals(listOf(7, 7), infos.map { it.titleId })
    }
}
