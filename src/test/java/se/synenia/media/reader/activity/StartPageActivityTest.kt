/*
 * Robolectric tests that drive StartPageActivity against a local content server started once per
 * class. They cover tabs, back navigation, deep links, the offline retry, cover taps, downloads,
 * archive rows, login with the favorites transfer, and the notification permission prompt. Helpers
 * read the UI only through the view tree: the tab bar's text views, the pager's current page, and
 * the visible texts gathered by AppStart. Every step that depends on background work goes through
 * AppStart.runUntil, whose Boolean result is asserted, so a condition that never holds fails the
 * test.
 */
package se.synenia.media.reader.activity

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import contentserver.ContentServer
import java.net.ServerSocket
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import se.synenia.media.reader.R
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.dialog.PurchaseModalDialog
import se.synenia.media.reader.host.AppStart
import se.synenia.media.reader.net.authorization.UserPassLoginActivity
import se.synenia.media.reader.replica.screens.ReplicaActivity
import se.synenia.media.reader.screens.archive.ArchiveFragment
import se.synenia.media.reader.screens.forgetTitleManagerInstance
import se.synenia.media.reader.screens.settings.SettingsFragment
import se.synenia.media.reader.screens.startContentServer
import se.synenia.media.reader.screens.titlesoverview.TitlesOverviewFragment
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.Preferences
import unnamed.ConfigRepository

/**
 * The default qualifiers give a 411 by 891 dp phone screen; one test overrides them with a taller
 * one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartPageActivityTest {
    companion object {
        /**
         * The tab labels in bar order. Several tests compare tabs(activity) to this list exactly,
         * so order matters.
         */
        private val SAMPLE_TABS = listOf("Home", "Titles", "Archive", "My content", "Podcasts", "Settings")

        /**
         * Runs before any test in the class builds an activity.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() = startContentServer()
    }

    private fun tabs(activity: StartPageActivity): List<String> {
        val tabBar = activity.findViewById<LinearLayout>(R.id.tab_bar)!!
        // Every child of the tab bar must be a TextView, or the cast throws. An empty bar gives an
        // empty list, which the offline test relies on.
        return (0 until tabBar.childCount).map { (tabBar.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * The pager's index, which these tests take as the tab index: 0 Home, 1 Titles, 2 Archive, 3
     * My content.
     */
    private fun page(activity: StartPageActivity) = activity.findViewById<ViewPager2>(R.id.view_pager)!!.currentItem

    /**
     * Trimmed so labels with surrounding whitespace still match exactly.
     */
    private fun texts(activity: StartPageActivity) = AppStart.visibleTexts(activity.window.decorView).map(String::trim)

    /**
     * Depth first, parent before children, including the given view itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The home page's parts (other tabs list issues too). */
    private fun homePage(activity: StartPageActivity) = views(activity.findViewById(R.id.start_page_entries)!!)

    /** The lowest cover on the home page over the issue's name (the latest-issue part's, below the carousel). */
    private fun cover(activity: StartPageActivity, name: String) =
        homePage(activity).lastOrNull { it is TextView && it.text.toString() == name }?.parent as View?

    private fun openTab(activity: StartPageActivity, index: Int) =
        activity.findViewById<LinearLayout>(R.id.tab_bar)!!.getChildAt(index).performClick()

    /** The screen the activity started next, once it has started one. */
    private fun startedScreen(activity: StartPageActivity): String? {
        // This waits but does not assert. If nothing starts, the read below gives null and the
        // caller's assertEquals fails.
        AppStart.runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Reading nextStartedActivity removes the entry, so a later call sees the next start, if
        // any.
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    @Config(qualifiers = "w411dp-h1200dp") // all five parts in view above the title picker
    fun startShowsTheConfiguredTabsAndTheHomePagesComponents() {
        // Marks onboarding as done, so the instructions screen does not appear.
        Preferences.setAppStartedBefore()
        val activity = AppStart.startApp().get()

        assertEquals(SAMPLE_TABS, tabs(activity))
        // containsAll ignores order and extra texts, so only the presence of the five headings is
        // checked.
        assertTrue(AppStart.runUntil { texts(activity).containsAll(listOf("Welcome", "Latest issues", "Today's paper", "Top stories", "Listen")) })
        // A prefix match: any visible text starting with the title's name passes.
        assertTrue(texts(activity).any { it.startsWith("Morning Post") })
    }

    @Test
    fun backGoesThroughInstructionsTheTitlePickerAndTheFirstTabToTheExitDialog() {
        // No setAppStartedBefore call here, so the first-start flow begins with the instructions.
        val activity = AppStart.startApp().get()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("instructions") != null })

        // Back closes the instructions and marks the app as started before, which the next
        // assertion checks.
        activity.onBackPressed()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("instructions") == null })
        assertTrue(Preferences.hasAppStartedBefore())

        // The titles offer a choice, so the picker follows; back leaves it open until a title is picked.
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("title_picker")?.view?.isShown == true })
        activity.onBackPressed()
        // The `!!` also checks that the picker is still there after the back press.
        val picker = activity.supportFragmentManager.findFragmentByTag("title_picker")!!.requireView()
        // It covers the start page under it.
        assertEquals(255, Color.alpha((picker.background as ColorDrawable).color))
        // Clicks the second row (adapter position 1), which must select title 2.
        picker.findViewById<RecyclerView>(R.id.title_list)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("title_picker") == null })
        assertEquals(UserTitleSelection.SelectedTitle(2), KoinJavaComponent.get<TitleManager>(TitleManager::class.java).getUserTitle())

        // Child 2 is the Archive tab, matching SAMPLE_TABS.
        activity.findViewById<LinearLayout>(R.id.tab_bar)!!.getChildAt(2).performClick()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.fragments.any { it is ArchiveFragment && it.isResumed } })
        assertEquals(2, page(activity))

        // Back from a later tab returns to the first tab instead of leaving the app.
        activity.onBackPressed()
        assertEquals(0, page(activity))

        // Back on the first tab shows the exit dialog instead of finishing at once.
        activity.onBackPressed()
        val exitDialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(exitDialog.isShowing)
        assertEquals(activity.getString(R.string.exit_app), exitDialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // Confirming the dialog is what finishes the activity.
        exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.runUntil { activity.isFinishing })
    }

    @Test
    fun deepLinksLandOnTheirTabAndTitleAndReselectingTheTabGoesBackToTheTitles() {
        Preferences.setAppStartedBefore()
        val myContent = AppStart.startApp("se.synenia.media.reader://my-content").get()
        // The my-content link must land on page 3.
        assertTrue(AppStart.runUntil { page(myContent) == 3 })

        // A title link must open tab 1 and then that title's page, which shows up as openTitlePage
        // being set on the titles fragment.
        val title = AppStart.startApp("se.synenia.media.reader://titles/2").get()
        assertTrue(
            AppStart.runUntil {
                title.supportFragmentManager.fragments.filterIsInstance<TitlesOverviewFragment>().any { it.openTitlePage != null }
            },
        )
        assertEquals(1, page(title))
        assertTrue(AppStart.runUntil { texts(title).any { it.startsWith("Evening Herald 2025") } })

        // Reselecting the tab goes back from the title page to the titles list.
        title.findViewById<LinearLayout>(R.id.tab_bar)!!.getChildAt(1).performClick()
        // Both titles' names showing again proves the title page was left.
        assertTrue(AppStart.runUntil { texts(title).containsAll(listOf("Morning Post", "Weekly Review")) })
    }

    @Test
    fun aDeepLinkAfterTheConfigurationIsFetchedAgainOpensItsIssueOnce() {
        Preferences.setAppStartedBefore()
        val controller = AppStart.startApp()
        val start = controller.get()
        // Waits until the first configuration is applied before fetching again.
        assertTrue(AppStart.runUntil { tabs(start) == SAMPLE_TABS })
        // The fetch is awaited on the test thread, so it has finished before the link arrives.
        KoinJavaComponent.get<ConfigRepository>(ConfigRepository::class.java).fetchAppConfig(true).blockingAwait()
        // The condition holds at once; the call is made for the work runUntil processes, not to
        // wait.
        AppStart.runUntil { true }

        // newIntent hands the link to the running activity instead of building a new one.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("se.synenia.media.reader://titles/1/issues/mp-2025-06-02")))
        assertTrue(AppStart.runUntil { shadowOf(start).peekNextStartedActivity() != null })
        assertEquals(ReplicaActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
        // The queue is now empty, so the issue was opened exactly once after the refetch.
        assertNull(shadowOf(start).nextStartedActivity)
    }

    @Test
    fun aFirstStartWithTheServerUnreachableShowsTheRetryViewRetryLoadsTheTabsAndTheTitlePickerFollowsTheOnboarding() {
        TitleCache.setTitles(emptyList()) // as in a new process
        // Saved so the finally block can point later tests back at the real server.
        val serverUrl = System.getProperty("reader.api.url")
        // Port 0 yields a free port, which is released at once, so nothing listens there and
        // requests fail until the server below starts.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("reader.api.url", "http://127.0.0.1:$port/")
        try {
            AppStart.bindAudioService()
            AppStart.reachTheInternet()
            val controller = org.robolectric.Robolectric.buildActivity(StartPageActivity::class.java).setup()
            val activity = controller.get()
            val retryView = activity.findViewById<View>(R.id.no_app_config_view)!!
            assertTrue(AppStart.runUntil { retryView.visibility == View.VISIBLE })
            // With no configuration the retry view shows and the tab bar stays empty.
            assertEquals(emptyList<String>(), tabs(activity))

            // Serves the stub data on the port the app was given, so the retry now succeeds.
            ContentServer.start(Paths.get("stubs/data"), port)
            activity.findViewById<View>(R.id.retry_text)!!.performClick()
            assertTrue(AppStart.runUntil { tabs(activity).isNotEmpty() })
            assertEquals(SAMPLE_TABS, tabs(activity))
            // Loading the tabs also hides the retry view.
            assertEquals(View.GONE, retryView.visibility)

            // The titles are requested again now the server answers, so the picker follows the onboarding.
            assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("instructions") != null })
            // Back closes the instructions, after which the title picker must appear.
            activity.onBackPressed()
            assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("title_picker")?.view?.isShown == true })
        } finally {
            // Runs even when an assertion fails, so the changed URL never leaks into other tests.
            System.setProperty("reader.api.url", serverUrl)
        }
    }

    @Test
    fun coverTapsOpenAFreeIssueInTheReaderAndOfferWeeklyReviewForPurchase() {
        Preferences.setAppStartedBefore()
        val activity = AppStart.startApp().get()
        // Waiting for this cover shows the latest-issue part has loaded before any cover is
        // clicked.
        assertTrue(AppStart.runUntil { cover(activity, "Weekly Review 2025-05-26") != null })

        // This issue opens directly in the reader.
        cover(activity, "Morning Post 2025-06-04")!!.performClick()
        assertEquals(ReplicaActivity::class.java.name, startedScreen(activity))

        // This issue shows the purchase dialog instead of starting the reader.
        cover(activity, "Weekly Review 2025-05-26")!!.performClick()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag(PurchaseModalDialog.TAG) != null })
    }

    @Test
    fun theLatestIssuesDownloadButtonDownloadsAndALongPressOnItsCoverRemovesTheDownload() {
        Preferences.setAppStartedBefore()
        // A var, because the second startApp replaces it and the local button() and cover() read
        // the current activity.
        var activity = AppStart.startApp().get()
        fun button() = homePage(activity).filterIsInstance<Button>().firstOrNull { it.text.startsWith("Download") }
        // Waits until both the enabled download button and the cover exist.
        assertTrue(AppStart.runUntil { button()?.isEnabled == true && cover(activity, "Morning Post 2025-06-04") != null })
        // Not downloaded: a long press asks nothing.
        assertFalse(cover(activity, "Morning Post 2025-06-04")!!.performLongClick())

        button()!!.performClick()
        assertTrue(AppStart.runUntil { button()?.text == "Downloaded" })
        // The download cache now holds exactly that issue.
        assertEquals(listOf("mp-2025-06-04"), IssueInfoCache.downloadedIssues().map { it.identifier.issueId })

        // A new start shows it downloaded too.
        activity = AppStart.startApp().get()
        assertTrue(AppStart.runUntil { button()?.text == "Downloaded" && cover(activity, "Morning Post 2025-06-04") != null })
        // Once downloaded, the button is disabled.
        assertFalse(button()!!.isEnabled)
        // The long press is now handled, returns true, and shows the removal dialog.
        assertTrue(cover(activity, "Morning Post 2025-06-04")!!.performLongClick())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Remove download", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.runUntil { button()?.text == "Download" })
        // Confirming removal empties the cache and resets the button.
        assertEquals(emptyList<String>(), IssueInfoCache.downloadedIssues().map { it.identifier.issueId })
    }

    @Test
    fun anArchiveRowOpensItsIssueInTheReader() {
        Preferences.setAppStartedBefore()
        val activity = AppStart.startApp().get()
        openTab(activity, 2)
        // single() fails unless exactly one ArchiveFragment exists.
        val archive = activity.supportFragmentManager.fragments.filterIsInstance<ArchiveFragment>().single()
        assertTrue(AppStart.runUntil { archive.content.items.isNotEmpty() })

        // Clicks the first row whose title id is 1; the list's item click needs no view or row id
        // here.
        archive.content.list.performItemClick(null, archive.content.items.indexOfFirst { it.titleId == 1 }, 0)
        assertEquals(ReplicaActivity::class.java.name, startedScreen(activity))
    }

    @Test
    fun settingsLogsInThenTheFavoritesTransferIsOfferedAndYesKeepsBothFavorites() {
        forgetTitleManagerInstance()
        Preferences.setAppStartedBefore()
        val activity = AppStart.startApp().get()
        // Child 5 is Settings.
        openTab(activity, 5)
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        assertTrue(AppStart.runUntil { settings.isResumed })
        assertEquals("Not logged in", settings.loginStateText.text)
        assertEquals(View.VISIBLE, settings.loginButton.visibility)
        assertEquals("Log in", settings.loginButton.text)
        settings.loginButton.performClick()
        // The login screen is started for a result; the request is kept so a reply can be sent
        // later.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UserPassLoginActivity::class.java.name, request.intent.component!!.className)
        // Robolectric does not run started activities, so the test builds the login screen from
        // the same intent.
        val login = Robolectric.buildActivity(UserPassLoginActivity::class.java, request.intent).setup().get()
        login.findViewById<EditText>(R.id.login_username)!!.setText("reader")
        login.findViewById<EditText>(R.id.login_password)!!.setText("reader")
        login.findViewById<Button>(R.id.login_button)!!.performClick()
        assertTrue(AppStart.runUntil { login.isFinishing })
        // Returns RESULT_OK to the start page as if the login screen had finished normally.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(AppStart.runUntil { settings.loginStateText.text == "Logged in as reader@example.com" })
        assertEquals(View.GONE, settings.loginButton.visibility)

        // After login a dialog offers to move the favorites.
        assertTrue(AppStart.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Favorites", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The positive button accepts the transfer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val titleManager = KoinJavaComponent.get<TitleManager>(TitleManager::class.java)
        // The device keeps title 1 beside the moved title 2 at once.
        assertTrue(AppStart.runUntil { 2 in titleManager.favoriteTitlesIds() })
        // Exactly titles 1 and 2, with no others.
        assertEquals(setOf(1, 2), titleManager.favoriteTitlesIds())
    }

    @Test
    fun theNotificationsSwitchStoredOnMakesTheNextStartAskForThePermission() {
        Preferences.setAppStartedBefore()
        // A device where the app may not post notifications yet (Android 13 and later, before the user allows it).
        val notifications = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)
        shadowOf(notifications as NotificationManager).setNotificationsEnabled(false)
        val first = AppStart.startApp().get()
        // Even with notifications blocked, the first start requests no permission.
        assertNull(shadowOf(first).lastRequestedPermission)

        openTab(first, 5)
        val settings = first.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        assertTrue(AppStart.runUntil { settings.isResumed })
        assertFalse(settings.notificationsSwitch.isChecked)
        // The switch starts off; clicking it stores the choice as on.
        settings.notificationsSwitch.performClick()

        // A new start reads the stored choice and must request POST_NOTIFICATIONS.
        val next = AppStart.startApp().get()
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), shadowOf(next).lastRequestedPermission?.requestedPermissions?.toList())
    }
}
