/*
 * Checks the home page's start-page parts against the local content server. One path goes through
 * the view model, which loads the server's start page. Another hands a built layout straight to
 * the view. A third starts the app, plays an episode from the page and checks that it shows in the
 * mini player. The player binding and the linked media shadows come from PodcastScreensTest, since
 * the listen part plays audio. Parts fill in from background threads, so every check reads the
 * shown TextView texts after waiting on the main looper.
 */
package se.synenia.media.reader.screens.startpage

import org.robolectric.annotation.Config
import se.synenia.media.reader.audio.LinkedShadowMediaController
import se.synenia.media.reader.audio.LinkedShadowMediaSession
import se.synenia.media.reader.audio.LinkedShadowTransportControls
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.screens.podcasts.PodcastScreensTest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import contentserver.ContentServer
import java.nio.file.Paths
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.R
import se.synenia.media.reader.databinding.FragmentStartPageBinding
import se.synenia.media.reader.host.AppStart
import se.synenia.media.reader.screens.startpage.model.HomePageModel
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.widget.startpage.CarouselStartPageComponent
import se.synenia.prenly.domain.model.LatestIssueParams
import se.synenia.prenly.domain.model.StartPageData
import se.synenia.prenly.domain.model.StartPageLayout
import se.synenia.prenly.domain.model.startpage.ComponentHolder
import se.synenia.prenly.domain.model.startpage.StartPagePartLatestIssueHeader
import se.synenia.prenly.domain.model.startpage.StartPagePartTitleGroup
import se.synenia.prenly.domain.model.startpage.TitleGroupStartPageComponentParams

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LinkedShadowMediaSession::class, LinkedShadowMediaController::class, LinkedShadowTransportControls::class])
class HomePageTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    /**
     * Collects every TextView's text depth-first, nested groups included; other leaf views add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Searches depth-first for the first view of type, also matching the exact text when text is
     * given; no view other than a TextView can match a text. Returns null when nothing matches.
     */
    private fun <T : View> find(view: View, type: Class<T>, text: String? = null): T? = when {
        type.isInstance(view) && (text == null || (view as? TextView)?.text?.toString() == text) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type, text) }
        else -> null
    }

    /** Runs the main looper until the condition holds (the parts load on background threads). */
    private fun awaitMain(condition: () -> Boolean) {
        // Returns after 10 seconds even while the condition still fails, leaving the assertion
        // that follows to report it. Each pass advances the main looper's clock by 20 ms, so
        // delayed posts run too.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun homePageShowsTheServersStartPageParts() {
        PodcastScreensTest.bindPlayer()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val binding = FragmentStartPageBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        val viewModel = ViewModelProvider(activity)[HomePageViewModel::class.java]
        // Every model update calls init again on the start-page view with the checksums, the
        // loaded start-page data and the preferred title; the cast and the !! throw on any other
        // kind of content.
        viewModel.uiData().observe(activity) { model ->
            val content = model.startPageContent as HomePageModel.StartPageContent.Content
            binding.root.init(model.startPageChecksum!!, model.startPageWithTitlesChecksum, content.startPageData!!, null, model.userPreferredTitle)
        }
        // Starts the load, and the observer above renders each result as it comes.
        viewModel.subscribeForHomePageUiState()

        val expected = listOf(
            "Welcome", "Sample content from the stand-in content server.",
            "Latest issues", "Morning Post 2025-06-04", "Evening Herald 2025-06-03", "Weekly Review 2025-05-26",
            "Top stories", "Harbour bridge reopens after repairs", "City council approves new park",
            "Listen", "▶ Episode 3: Summer reading", "▶ Episode 2: The harbour",
        )
        // The first wait lets the welcome part appear before waiting for all the other parts to
        // fill.
        awaitMain { texts(binding.root).contains("Welcome") }
        awaitMain { texts(binding.root).containsAll(expected) }
        val shown = texts(binding.root)
        // The message names the texts that are missing and everything shown, which tells which
        // part failed to fill.
        assertTrue("missing ${expected - shown.toSet()} in $shown", shown.containsAll(expected))
        // Two publication days per title: the oldest Morning Post and the third podcast episode are not shown.
        assertFalse(shown.contains("Morning Post 2025-06-02"))
        assertFalse(shown.contains("▶ Episode 1: Hello"))

        // A tap plays the episode through the player once its audio is found; another tap pauses it.
        fun episode(text: String) = find(binding.root, TextView::class.java, text)
        episode("▶ Episode 3: Summer reading")!!.performClick()
        // The label changes from ▶ to ❚❚ once playback starts, and the player's state then names
        // episode-3.
        awaitMain { episode("❚❚ Episode 3: Summer reading") != null }
        assertEquals("episode-3", PlayerStateHolder.getPlayerState().blockingFirst().playbackDetails.audioItem?.id)
        episode("❚❚ Episode 3: Summer reading")!!.performClick()
        awaitMain { episode("▶ Episode 3: Summer reading") != null }
        assertTrue(texts(binding.root).containsAll(listOf("▶ Episode 3: Summer reading", "▶ Episode 2: The harbour")))

        val carousel = find(binding.root, CarouselStartPageComponent::class.java)!!
        // Thumbnails fill in after the texts, so their count is awaited on its own.
        awaitMain { carousel.thumbnailsSet == 6 }
        assertEquals(6, carousel.thumbnailsSet)
    }

    @Test
    fun latestIssueAndTitleGroupPartsShowTheirIssueAndTitles() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = FragmentStartPageBinding.inflate(activity.layoutInflater).root
        activity.setContentView(view)
        // The {title} and {weekday} {day} templates are filled from the chosen issue. With
        // preferred title 2 they become Evening Herald and Wednesday 4, as expected below.
        val latest = StartPagePartLatestIssueHeader(
            LatestIssueParams("{title}", "{weekday} {day}", listOf(1, 2), null, null, null, null, null, null, null, null, null, true)
        )
        // A title group over subscription_titles whose header template {count} group becomes 1
        // group, with Weekly Review listed under it.
        val groups = StartPagePartTitleGroup(
            7, TitleGroupStartPageComponentParams(0, 0, listOf("subscription_titles"), ComponentHolder("header", mapOf("header" to "{count} group")), null)
        )
        // The preferred title (2) narrows the latest issue to that title.
        view.init("c", "c:2", StartPageData(null, null, null, null, null, StartPageLayout("default", listOf(latest, groups))), null, 2)

        val expected = listOf("Evening Herald", "Wednesday 4", "Evening Herald 2025-06-04", "Download", "1 group", "Weekly Review")
        awaitMain { texts(view).containsAll(expected) }
        assertTrue("missing ${expected - texts(view).toSet()}", texts(view).containsAll(expected))
    }

    @Test
    fun theMiniPlayerShowsTheNameOfTheEpisodePlayedOnTheHomePage() {
        PodcastScreensTest.bindPlayer()
        // Marks the app as started before, so startApp opens as it would for a returning user.
        Preferences.setAppStartedBefore()
        val activity = AppStart.startApp().get()
        val root = activity.window.decorView
        awaitMain { find(root, TextView::class.java, "▶ Episode 2: The harbour") != null }

        find(root, TextView::class.java, "▶ Episode 2: The harbour")!!.performClick()
        // The mini player's title view belongs to the activity's layout and stays empty until
        // something plays.
        val title = activity.findViewById<TextView>(R.id.audio_mini_title)!!
        awaitMain { title.text.isNotEmpty() }
        assertEquals("Episode 2: The harbour", title.text.toString())
    }
}
