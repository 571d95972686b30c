/*
 * Hosts the archive fragment in an activity and waits on the main looper until the list fills from
 * the local content server. It then checks that the eight issue dates are shown newest first.
 */
package se.synenia.media.reader.screens.archive

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.screens.awaitMain
import se.synenia.media.reader.screens.host
import se.synenia.media.reader.screens.startContentServer

@RunWith(RobolectricTestRunner::class)
class ArchiveFragmentTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = startContentServer()
    }

    @Test
    fun listsTheTitlesIssuesNewestFirst() {
        val archive = host(ArchiveFragment())
        awaitMain { archive.content.items.isNotEmpty() }
        val dates = archive.content.items.map { it.publicationDate.toString() }
        assertEquals(8, dates.size)
        // Dates written as 2025-05-26 sort the same way as text and as time, so sortedDescending
        // checks newest first, and the oldest issue comes last.
        assertEquals(dates.sortedDescending(), dates)
        assertEquals("2025-05-26", dates.last())
    }
}
