/*
 * Exercises the replica reader's view model, fetched from Koin's global context with an Init
 * action as its parameter, against a content server started once per class from stubs/data. Each
 * test reads the view model's container: either the first side effect it emits, or the state flow
 * once loading has finished, and then what the state holds for page and spread mode. The server's
 * URL reaches the app through the reader.api.url system property, which the class setup sets
 * before any test builds a view model.
 */
package se.synenia.media.reader.replica.screens.state

import contentserver.ContentServer
import java.nio.file.Paths
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.replica.screens.ReplicaAttachmentItem
import se.synenia.media.reader.replica.screens.ReplicaPageItem
import se.synenia.media.reader.replica.screens.ReplicaViewModel
import se.synenia.prenly.domain.model.IssueIdentifier

/** The replica reader's Init, through its view model as Koin builds it, against the stand-in content server. */
@RunWith(RobolectricTestRunner::class)
class ReplicaScreenActionProcessorImplTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    /**
     * Builds a view model for init and blocks until its first side effect arrives; withTimeout
     * throws if none comes within 20 seconds. The view model is returned as well, so the caller
     * can read the state that was current when that effect came out.
     */
    private fun openReplica(init: ReplicaScreenAction.Init): Pair<ReplicaViewModel, ReplicaScreenSideEffect> {
        val viewModel = GlobalContext.get().get<ReplicaViewModel> { parametersOf(ReplicaViewModel.Params(init)) }
        return viewModel to runBlocking { withTimeout(20_000) { viewModel.container.sideEffectFlow.first() } }
    }

    @Test
    fun initLoadsTheIssuesPagesAtTheRequestedPageAndOpensItsFirstArticle() {
        // Init asks for page 2 and the Article(0) destination, so the pages load, the pager is
        // placed at page 2, and the article at index 0 on that page is opened.
        val issue = IssueIdentifier(2, "eh-2025-06-02")
        val (viewModel, effect) = openReplica(
            ReplicaScreenAction.Init(issue, issue, initPageNumber = 2, initDestination = ReplicaSubDestination.Article(0)),
        )

        // The cast throws if the state is not yet Loaded when the first side effect has come out.
        val state = viewModel.container.stateFlow.value as ReplicaScreenState.Loaded
        // In page mode each page is its own item, so the four pages come out in order as 1 to 4.
        assertEquals(listOf(1, 2, 3, 4), state.replicaItems(ReplicaScreenMode.Page).map { (it as ReplicaPageItem).page.pageNumber })
        // Page 2 is the first page of the second spread; its first article is the one opened.
        assertEquals(ReplicaScreenAdapterPos(1), state.adapterPositionData(ReplicaScreenMode.Page).position)
        // In spread mode, position 1 also points at page 2, because spread 0 holds page 1 alone
        // and spread 1 starts with page 2.
        assertEquals(ReplicaScreenAdapterPos(1), state.adapterPositionData(ReplicaScreenMode.Spread).position)
        // The effect carries both issue identifiers as Init gave them, together with the article's
        // number from the server's data.
        assertEquals(ReplicaScreenSideEffect.OpenArticle(issue, issue, 108), effect)
    }

    @Test
    fun anIssueTheServerCannotGiveClosesTheScreen() {
        // The server has no data for this issue, so Init closes the screen and the state stays at
        // Loading.
        val issue = IssueIdentifier(2, "eh-1999-01-01")
        val (viewModel, effect) = openReplica(ReplicaScreenAction.Init(issue, issue))

        assertEquals(ReplicaScreenSideEffect.CloseScreen, effect)
        assertEquals(ReplicaScreenState.Loading, viewModel.container.stateFlow.value)
    }

    @Test
    fun swipingToTheInsertsPageMovesTheSpreadPagerToTheInsertsToo() {
        val issue = IssueIdentifier(1, "mp-2025-06-02")
        // This Init has no destination, so the test waits for the Loaded state instead of a side
        // effect.
        val viewModel = GlobalContext.get().get<ReplicaViewModel> { parametersOf(ReplicaViewModel.Params(ReplicaScreenAction.Init(issue, issue))) }
        val loaded = runBlocking { withTimeout(20_000) { viewModel.container.stateFlow.first { it is ReplicaScreenState.Loaded } } }
        // The index of the first inserts item in page mode; mp-2025-06-02 is expected to have
        // inserts.
        val inserts = (loaded as ReplicaScreenState.Loaded).replicaItems(ReplicaScreenMode.Page).indexOfFirst { it is ReplicaAttachmentItem }

        // join waits for the job that process returns, so the state read on the next line already
        // reflects the selection.
        runBlocking { viewModel.process(ReplicaScreenAction.OnPageSelected(ReplicaScreenMode.Page, inserts)).join() }
        val state = viewModel.container.stateFlow.value as ReplicaScreenState.Loaded
        assertEquals(ReplicaScreenAdapterPos(inserts), state.adapterPositionData(ReplicaScreenMode.Page).position)
        // Selecting in page mode also moves spread mode, so its current item is the inserts as
        // well.
        assertTrue(state.currentReplicaItem(ReplicaScreenMode.Spread) is ReplicaAttachmentItem)
    }
}
