/*
 * Drives the replica reader the ways the app reaches it: from My content, from deep links, from
 * the overview and from a title page. Each test starts the app or a screen, then uses next() to
 * take the intent the screen started, check its class and build that activity. shownPage reads the
 * page number under the pager's current item. All waits go through AppStart.runUntil, so slow
 * background loading only fails a test after 20 s.
 */
package se.synenia.media.reader.replica.screens

import android.app.Activity
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.IntentCompat
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.ArticleReaderActivity
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.host.AppStart
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.screens.mycontent.MyContentFragment
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewActivity
import se.synenia.media.reader.screens.replicaoverview.adapter.ReplicaOverviewAdapter
import se.synenia.media.reader.screens.replicaoverview.adapter.items.OverviewItem
import se.synenia.media.reader.screens.startContentServer
import se.synenia.media.reader.screens.titlesoverview.TitlesOverviewFragment
import se.synenia.media.reader.utils.Preferences
import se.synenia.prenly.domain.model.IssueIdentifier

/** The replica reader as the app's start reaches it: My content, deep links, a title page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReplicaActivityTest {
    companion object {
        /**
         * Title 1's issue, shared by the download, overview and deep link tests.
         */
        private val ISSUE = IssueIdentifier(1, "mp-2025-06-02")

        @BeforeClass
        @JvmStatic
        fun startServer() = startContentServer()
    }

    @Before
    fun started() = Preferences.setAppStartedBefore()

    /** The screen [from] starts next, started. */
    private fun <A : Activity> next(from: Activity, type: Class<A>): A {
        // Waits for a started intent, checks that it targets [type], then builds that activity
        // with the same intent through setup.
        assertTrue(AppStart.runUntil { shadowOf(from).peekNextStartedActivity() != null })
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun pager(reader: ReplicaActivity) = reader.requireViewById<ViewPager2>(R.id.replica_pager)

    private fun shownPage(reader: ReplicaActivity): Int? {
        val pager = pager(reader)
        // Null while the current item is not a ReplicaPageItem or the adapter has no item at that
        // position.
        return ((pager.adapter as ReplicaPagerAdapter).items.getOrNull(pager.currentItem) as? ReplicaPageItem)?.page?.pageNumber
    }

    /**
     * [path] follows "titles/", for example "1/issues/mp-2025-06-02".
     */
    private fun readerFromDeepLink(path: String) = next(AppStart.startApp("se.synenia.media.reader://titles/$path").get(), ReplicaActivity::class.java)

    @Test
    fun anIssueOpenedFromMyContentShowsItsFirstPageAndTheNextOnSwipingAndIsMarkedRead() {
        PrenlyIssueManager.getInstance().downloadIssue(ISSUE)
        // Blocks until the downloaded list contains ISSUE; after 20 s the timeout throws and fails
        // the test.
        PrenlyIssueManager.getInstance().downloadedIssuesStream().filter { list -> list.any { it.identifier == ISSUE } }
            .timeout(20, TimeUnit.SECONDS).blockingFirst()
        val start = AppStart.startApp("se.synenia.media.reader://my-content").get()
        val list = start.supportFragmentManager.fragments.filterIsInstance<MyContentFragment>().single()
            .requireView().requireViewById<RecyclerView>(R.id.my_content_list)
        // The test taps the row at adapter position 1.
        assertTrue(AppStart.runUntil { list.findViewHolderForAdapterPosition(1) != null })
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val reader = next(start, ReplicaActivity::class.java)
        assertTrue(AppStart.runUntil { shownPage(reader) == 1 })
        pager(reader).apply {
            beginFakeDrag()
            // Dragging left by 60% of the pager's width moves it on one page, from 1 to 2.
            fakeDragBy(-width * 0.6f)
            endFakeDrag()
        }
        // A set lastReadDate in the cache is what marks the issue read.
        assertTrue(AppStart.runUntil { shownPage(reader) == 2 && IssueInfoCache.get(ISSUE)?.lastReadDate != null })
    }

    @Test
    fun theSpreadPickedInTheOverviewIsWhereTheReaderMoves() {
        val reader = readerFromDeepLink("1/issues/mp-2025-06-02")
        assertTrue(AppStart.runUntil { shownPage(reader) == 1 })
        reader.requireViewById<TextView>(R.id.replica_overview_button).performClick()
        // The intent the overview button started for a result, reused for both overview instances.
        val forResult = shadowOf(reader).nextStartedActivityForResult
        // Made again from its saved state (the process was ended in the background), the overview still shows the issue.
        val saved = Bundle()
        // The first instance saves its state into [saved] and is destroyed.
        Robolectric.buildActivity(ReplicaOverviewActivity::class.java, forResult.intent).setup().saveInstanceState(saved).pause().stop().destroy()
        // The second instance is made from the same intent and the saved state.
        val overview = Robolectric.buildActivity(ReplicaOverviewActivity::class.java, forResult.intent).setup(saved).get()
        val grid = overview.requireViewById<RecyclerView>(R.id.replica_overview_recyclerview)
        val adapter = grid.adapter as ReplicaOverviewAdapter
        // Adapter position of the spread whose spreadIndex is 2, or -1 until the items load.
        val lastSpread = { (0 until adapter.itemCount).indexOfFirst { (adapter.getItemAt(it) as? OverviewItem.Spread)?.spreadIndex == 2 } }
        assertTrue(AppStart.runUntil { lastSpread() >= 0 && grid.findViewHolderForAdapterPosition(lastSpread()) != null })
        grid.findViewHolderForAdapterPosition(lastSpread())!!.itemView.performClick()

        assertTrue(AppStart.runUntil { overview.isFinishing })
        // Hands the overview's result intent to the reader as the platform would.
        shadowOf(reader).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(overview).resultIntent)
        // The reader moves to page 4 after spread index 2 is picked.
        assertTrue(AppStart.runUntil { shownPage(reader) == 4 })
    }

    @Test
    @Config(qualifiers = "w411dp-h360dp")
    fun theOverviewScrollsToTheSpreadItOpensAt() {
        AppStart.startApp()
        // Opens at spread 2 of ISSUE.
        val intent = ReplicaOverviewActivity.startActivityIntent(RuntimeEnvironment.getApplication(), ISSUE, ISSUE, 2)
        val grid = Robolectric.buildActivity(ReplicaOverviewActivity::class.java, intent).setup().get()
            .requireViewById<RecyclerView>(R.id.replica_overview_recyclerview)
        val adapter = grid.adapter as ReplicaOverviewAdapter
        val selected = { (0 until adapter.itemCount).indexOfFirst { adapter.getItemAt(it)!!.isSelected } }
        // Position 0 does not count, so the selected item must lie past the first, yet be fully
        // visible.
        assertTrue(AppStart.runUntil { selected() > 0 && (grid.layoutManager as GridLayoutManager).findLastCompletelyVisibleItemPosition() >= selected() })
    }

    @Test
    fun anArticleLinkOpensTheArticleReaderWithThatArticle() {
        // The deep link names title 2, its issue and article 108, and the reader passes them on to
        // the article reader.
        val article = next(readerFromDeepLink("2/issues/eh-2025-06-02/articles/108"), ArticleReaderActivity::class.java)
        val title = article.requireViewById<TextView>(R.id.article_title)
        assertTrue(AppStart.runUntil { title.text.isNotEmpty() })
        assertEquals("Local team wins the cup final", title.text.toString())
        // The article id travels as the "article_id" extra.
        assertEquals(108, article.intent.getIntExtra("article_id", 0))
    }

    @Test
    fun anIssueTheServerCannotGiveClosesTheReaderWithItsMessage() {
        // An issue the server has no data for.
        val missing = IssueIdentifier(2, "eh-1999-01-01")
        val intent = ReplicaActivity.startActivityIntent(RuntimeEnvironment.getApplication(), missing, missing, -1, 0, null)
        val reader = Robolectric.buildActivity(ReplicaActivity::class.java, intent).setup().get()

        assertTrue(AppStart.runUntil { reader.isFinishing })
        // The reader finishes and shows the issue loading error as a toast.
        assertEquals(reader.getString(R.string.toastmsg_issue_loading_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anIssueTappedOnATitlePageOpensInTheReader() {
        val start = AppStart.startApp("se.synenia.media.reader://titles/2").get()
        val titles = start.supportFragmentManager.fragments.filterIsInstance<TitlesOverviewFragment>().single()
        // Waits until the title page's content has labels, so its list has rows to tap.
        assertTrue(AppStart.runUntil { titles.openTitlePage?.content?.labels?.isNotEmpty() == true })
        val page = titles.openTitlePage!!.content
        // Taps the first row of the page's single ListView, with no row view.
        page.view.children.filterIsInstance<ListView>().single().performItemClick(null, 0, 0)

        val reader = next(start, ReplicaActivity::class.java)
        val issue = IntentCompat.getSerializableExtra(reader.intent, ReplicaActivity.EXTRA_ISSUE, IssueIdentifier::class.java)
        // The issue passed to the reader belongs to title 2, which the deep link opened.
        assertEquals(2, issue!!.titleId)
        assertTrue(AppStart.runUntil { shownPage(reader) == 1 })
    }
}
