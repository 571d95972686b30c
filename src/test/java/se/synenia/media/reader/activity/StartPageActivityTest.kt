package se.synenia.media.reader.activity

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import contentserver.ContentServer
import java.net.ServerSocket
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import se.synenia.media.reader.R
import se.synenia.media.reader.host.AppStart
import se.synenia.media.reader.screens.archive.ArchiveFragment
import se.synenia.media.reader.screens.startContentServer
import se.synenia.media.reader.screens.titlesoverview.TitlesOverviewFragment
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.Preferences

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartPageActivityTest {
    companion object {
        private val SAMPLE_TABS = listOf("Home", "Titles", "Archive", "My content", "Podcasts", "Settings")

        @BeforeClass
        @JvmStatic
        fun startServer() = startContentServer()
    }

    private fun tabs(activity: StartPageActivity): List<String> {
        val tabBar = activity.findViewById<LinearLayout>(R.id.tab_bar)!!
        return (0 until tabBar.childCount).map { (tabBar.getChildAt(it) as TextView).text.toString() }
    }

    private fun page(activity: StartPageActivity) = activity.findViewById<ViewPager2>(R.id.view_pager)!!.currentItem

    private fun texts(activity: StartPageActivity) = AppStart.visibleTexts(activity.window.decorView).map(String::trim)

    @Test
    fun startShowsTheConfiguredTabsAndTheHomePagesComponents() {
        Preferences.setAppStartedBefore()
        val activity = AppStart.startApp().get()

        assertEquals(SAMPLE_TABS, tabs(activity))
        assertTrue(AppStart.runUntil { texts(activity).containsAll(listOf("Welcome", "Latest issues", "Top stories", "Listen")) })
        assertTrue(texts(activity).any { it.startsWith("Morning Post") })
    }

    @Test
    fun backGoesThroughInstructionsTheTitlePickerAndTheFirstTabToTheExitDialog() {
        val activity = AppStart.startApp().get()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("instructions") != null })

        activity.onBackPressed()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("instructions") == null })
        assertTrue(Preferences.hasAppStartedBefore())

        // The titles offer a choice, so the picker follows; back leaves it open until a title is picked.
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("title_picker")?.view?.isShown == true })
        activity.onBackPressed()
        val picker = activity.supportFragmentManager.findFragmentByTag("title_picker")!!.requireView()
        picker.findViewById<RecyclerView>(R.id.title_list)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("title_picker") == null })
        assertEquals(UserTitleSelection.SelectedTitle(2), KoinJavaComponent.get<TitleManager>(TitleManager::class.java).getUserTitle())

        activity.findViewById<LinearLayout>(R.id.tab_bar)!!.getChildAt(2).performClick()
        assertTrue(AppStart.runUntil { activity.supportFragmentManager.fragments.any { it is ArchiveFragment && it.isResumed } })
        assertEquals(2, page(activity))

        activity.onBackPressed()
        assertEquals(0, page(activity))

        activity.onBackPressed()
        val exitDialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(exitDialog.isShowing)
        assertEquals(activity.getString(R.string.exit_app), exitDialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppStart.runUntil { activity.isFinishing })
    }

    @Test
    fun deepLinksLandOnTheirTabAndTitleAndReselectingTheTabGoesBackToTheTitles() {
        Preferences.setAppStartedBefore()
        val myContent = AppStart.startApp("se.synenia.media.reader://my-content").get()
        assertTrue(AppStart.runUntil { page(myContent) == 3 })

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
        assertTrue(AppStart.runUntil { texts(title).containsAll(listOf("Morning Post", "Weekly Review")) })
    }

    @Test
    fun withTheServerUnreachableTheRetryViewShowsAndRetryLoadsTheTabs() {
        Preferences.setAppStartedBefore()
        val serverUrl = System.getProperty("reader.api.url")
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("reader.api.url", "http://127.0.0.1:$port/")
        try {
            AppStart.bindAudioService()
            val controller = org.robolectric.Robolectric.buildActivity(StartPageActivity::class.java).setup()
            val activity = controller.get()
            val retryView = activity.findViewById<View>(R.id.no_app_config_view)!!
            assertTrue(AppStart.runUntil { retryView.visibility == View.VISIBLE })
            assertEquals(emptyList<String>(), tabs(activity))

            ContentServer.start(Paths.get("stubs/data"), port)
            activity.findViewById<View>(R.id.retry_text)!!.performClick()
            assertTrue(AppStart.runUntil { tabs(activity).isNotEmpty() })
            assertEquals(SAMPLE_TABS, tabs(activity))
            assertEquals(View.GONE, retryView.visibility)
        } finally {
            System.setProperty("reader.api.url", serverUrl)
        }
    }
}
