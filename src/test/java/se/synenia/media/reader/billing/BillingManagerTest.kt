/*
 * Runs in-app purchase flows through the app's start. A test starts the app with AppStart and
 * picks the first title, then opens Weekly Review's issue (title 3). The purchase dialog's buttons
 * are found by walking its view tree. PlayStoreStandIn is reset before each test and then scripted
 * by the test: it can complete the next purchase, hold an existing purchase, or be removed. Its
 * recorded purchases and consumptions are checked afterwards. Each test starts its own content
 * server, and the class saves and restores any earlier reader.api.url.
 */
package se.synenia.media.reader.billing

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import androidx.core.view.children
import android.widget.TextView
import contentserver.ContentServer
import java.nio.file.Paths
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import playstore.PlayStoreStandIn
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.dialog.PurchaseModalDialog
import se.synenia.media.reader.host.AppStart
import se.synenia.media.reader.replica.screens.ReplicaActivity
import se.synenia.media.reader.screens.titlesoverview.TitlesOverviewFragment
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.IssueIdentifier

/** In-app purchases through the app's start and BillingManager, with the stand-in Play Store (stubs/src/playstore). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BillingManagerTest {
    companion object {
        /**
         * Title 3 and the issue uid that openWeeklyReview opens.
         */
        private val WEEKLY_REVIEW = IssueIdentifier(3, "wr-2025-06-02")
        /**
         * Null when the property was unset; restoreServer then clears the property instead of
         * setting it.
         */
        private var previousServer: String? = null

        @BeforeClass
        @JvmStatic
        fun keepServer() {
            previousServer = System.getProperty("reader.api.url")
        }

        @AfterClass
        @JvmStatic
        fun restoreServer() {
            previousServer?.let { System.setProperty("reader.api.url", it) } ?: System.clearProperty("reader.api.url")
        }
    }

    /** A fresh store and content server each (a validated purchase grants access to Weekly Review while the server runs). */
    @Before
    fun freshStore() {
        // A new server per test, so a validated purchase from one test gives no access in the
        // next.
        System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        PlayStoreStandIn.reset()
        // The instance is released so that no billing state from an earlier test is kept.
        BillingManager.getInstance().release()
        Preferences.setAppStartedBefore()
    }

    @After
    fun release() = BillingManager.getInstance().release()

    /**
     * Depth-first, with a view's own text listed before its children's texts.
     */
    private fun allTexts(view: View): List<String> =
        (if (view is TextView) listOf(view.text.toString()) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) } else emptyList())

    /**
     * Only buttons without an id count as choices; any button that carries an id is left out.
     */
    private fun choices(view: View): List<Button> =
        (if (view is Button && view.id == View.NO_ID) listOf(view) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { choices(view.getChildAt(it)) } else emptyList())

    /** Starts the app and picks the first title, as the start command does. */
    private fun startApp(uri: String? = null): StartPageActivity {
        val activity = AppStart.startApp(uri).get()
        // The picker must be on screen before its first row is clicked; it is gone once the pick
        // is taken.
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("title_picker")?.view?.isShown == true })
        val picker = activity.supportFragmentManager.findFragmentByTag("title_picker")!!.requireView()
        picker.findViewById<RecyclerView>(R.id.title_list)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("title_picker") == null })
        return activity
    }

    /** Opens Weekly Review's issue, which the reader has no access to: the purchase dialog's choices. */
    private fun offeredChoices(activity: StartPageActivity, count: Int, open: () -> Unit = ::openWeeklyReview): List<Button> {
        open()
        var buttons = emptyList<Button>()
        // Polls until exactly count choices exist; buttons keeps the last list found, which is
        // what is returned.
        assertTrue(AppStart.runUntil {
            val dialog = (activity.supportFragmentManager.findFragmentByTag(PurchaseModalDialog.TAG) as? PurchaseModalDialog)?.dialog
            buttons = dialog?.window?.decorView?.let(::choices).orEmpty()
            buttons.size == count
        })
        return buttons
    }

    /** Weekly Review's issues listed as a list shows them (the issue lists job keeps what it lists), then one opened. */
    private fun openWeeklyReview() {
        // Up to 10 latest issues of title 3 are fetched and cached, blocking, before the issue is
        // opened.
        RepositoryFactory.obtainRepo().requestLatestIssues(3, 10).blockingFirst().data.forEach(RepositoryIssueCacheProvider::update)
        IssueDownloadService.forIssue(WEEKLY_REVIEW).open()
    }

    @Test
    fun anIssueWithoutAccessOffersItsProductsByPriceAndTheSubscriptionOffersByPeriod() {
        // Starts from a link to title 3, so the titles overview opens that title's page.
        val activity = startApp("se.synenia.media.reader://titles/3")
        val titles = activity.supportFragmentManager.fragments.filterIsInstance<TitlesOverviewFragment>().single()
        assertTrue(AppStart.runUntil { titles.openTitlePage?.content?.labels?.isNotEmpty() == true })

        // Tapped on Weekly Review's title page, as a reader would.
        val texts = offeredChoices(activity, 5) {
            // Clicks the first row of the title page's only ListView.
            titles.openTitlePage!!.content.view.children.filterIsInstance<ListView>().single().performItemClick(null, 0, 0)
        }.map { it.text.toString() }

        // Single-issue products come first, ordered by price (29,00 then 49,00). Subscription
        // offers follow, ordered by period: P1W, P1M, P1Y.
        assertEquals(
            listOf(
                "Weekly Review issue · 29,00 kr",
                "Weekly Review issue with supplement · 49,00 kr",
                "Weekly Review · 29,00 kr / P1W",
                "Weekly Review · 99,00 kr / P1M",
                "Weekly Review · 990,00 kr / P1Y",
            ),
            texts,
        )
    }

    @Test
    fun theBuyerCancellingLeavesTheIssueClosed() {
        val activity = startApp()

        // Choice 0 is the single issue at 29,00 kr; no completion is scripted, and the test only
        // waits until no purchase is in progress.
        offeredChoices(activity, 5)[0].performClick()
        AppStart.runUntil { !BillingManager.getInstance().isPurchaseInProgress() }

        assertTrue(PlayStoreStandIn.purchases().isEmpty())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aPurchaseTheTestLetsCompleteIsValidatedConsumedAndTheIssueOpens() {
        val activity = startApp()
        // The scripted purchase carries "paid-issue", which later appears in consumed().
        PlayStoreStandIn.completeNextPurchase("paid-issue")

        offeredChoices(activity, 5)[0].performClick()

        assertTrue(AppStart.runUntil { shadowOf(activity).peekNextStartedActivity() != null })
        // The opened issue is shown in ReplicaActivity, and the consumed purchase no longer
        // appears in the store.
        assertEquals(ReplicaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(listOf("paid-issue"), PlayStoreStandIn.consumed())
        assertTrue(PlayStoreStandIn.purchases().isEmpty())
    }

    @Test
    fun aPurchaseTheServerRefusesIsNotAcknowledgedAndTheErrorShows() {
        val activity = startApp()
        PlayStoreStandIn.completeNextPurchase(purchaseToken = "")

        // Choice 3 is "Weekly Review · 99,00 kr / P1M", by the ordering checked in the first test.
        offeredChoices(activity, 5)[3].performClick()

        val error = "The server could not complete the request. Please try again later."
        assertTrue(AppStart.runUntil { error in allTexts(activity.window.decorView) })
        // The refused purchase stays in the store, unacknowledged, and no issue opens.
        assertFalse(PlayStoreStandIn.purchases().single().isAcknowledged)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anUnacknowledgedPurchaseInTheStoreIsProcessedAtTheNextStart() {
        // A purchase of weekly_review_month is already in the store, unacknowledged, before the
        // app starts.
        PlayStoreStandIn.addPurchase("weekly_review_month")

        startApp()

        // No choice is made: starting the app alone leads to acknowledging the purchase.
        assertTrue(AppStart.runUntil { PlayStoreStandIn.purchases().single().isAcknowledged })
    }

    @Test
    fun withNoStoreAtAllTheAppSaysPurchasesAreUnavailable() {
        PlayStoreStandIn.remove()
        // The manager is released again after the removal, because freshStore released it while
        // the store was still present.
        BillingManager.getInstance().release()
        val activity = startApp()

        // Opened directly, without waiting for a dialog; only the unavailable message is awaited.
        openWeeklyReview()

        assertTrue(AppStart.runUntil { "Purchases are not available right now." in allTexts(activity.window.decorView) })
    }
}
