/*
 * Hosts the titles overview fragment, waits for the three titles from the local content server,
 * then taps the second title and checks that its title page lists that title's issues.
 */
package se.synenia.media.reader.screens.titlesoverview

import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.screens.awaitMain
import se.synenia.media.reader.screens.host
import se.synenia.media.reader.screens.startContentServer

@RunWith(RobolectricTestRunner::class)
class TitlesOverviewFragmentTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = startContentServer()
    }

    @Test
    fun listsTheServersTitlesAndOpensATitlePageWithItsIssues() {
        val overview = host(TitlesOverviewFragment())
        awaitMain { overview.content.items.isNotEmpty() }
        assertEquals(listOf("Morning Post", "Evening Herald", "Weekly Review"), overview.content.labels)

        // Position 1 picks Evening Herald, the second label; the view passed is null and the id is
        // 0.
        overview.content.list.performItemClick(null, 1, 0)
        // Safe calls let the wait run until the page exists and its view model has stopped
        // loading.
        awaitMain { overview.openTitlePage?.viewModel?.state?.loading == false }
        val titlePage = overview.openTitlePage!!
        assertEquals("Evening Herald", titlePage.viewModel.state.title?.name)
        // The title's three issues are listed newest first.
        assertEquals(
            listOf("Evening Herald 2025-06-04", "Evening Herald 2025-06-03", "Evening Herald 2025-06-02"),
            titlePage.content.labels,
        )
    }
}
