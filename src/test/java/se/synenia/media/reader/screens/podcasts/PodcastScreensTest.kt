/*
 * Drives the podcast screens through the app's entry points and activities, against the local
 * content server, with Robolectric's media session, controller and transport controls replaced by
 * the linked shadows. The companion holds helpers that other test classes share. bindPlayer wires
 * the process-wide PlayerStateHolder to an AudioService built in the test, and idleUntil, texts
 * and click wait on, read and tap Compose screens through their semantics trees. Each test binds
 * the player before it runs and stops it afterwards, so the next test starts from a player that is
 * not playing.
 */
package se.synenia.media.reader.screens.podcasts

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.media.MediaBrowserServiceCompat
import contentserver.ContentServer
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Paths
import org.junit.After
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import se.synenia.media.audio.service.AudioService
import se.synenia.media.reader.audio.LinkedShadowMediaController
import se.synenia.media.reader.audio.LinkedShadowMediaSession
import se.synenia.media.reader.audio.LinkedShadowTransportControls
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.host.AppStart
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserActivity
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsActivity
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeActivity
import se.synenia.prenly.domain.model.Podcast
import unnamed.AudioServiceConnection
import unnamed.PlaybackStatus

/** The podcast screens (Compose) as the app reaches them, against the stand-in server and the app's player. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LinkedShadowMediaSession::class, LinkedShadowMediaController::class, LinkedShadowTransportControls::class])
class PodcastScreensTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }

        /** Connects PlayerStateHolder (process-wide, connected once) to a fresh AudioService that plays the server's audio. */
        fun bindPlayer() {
            // Every data source the shadow player opens reports a 5000 ms duration and no
            // preparation delay, so playback can start without real media.
            ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(5_000, 0) }
            val service = Robolectric.buildService(AudioService::class.java).create()
            val app = RuntimeEnvironment.getApplication()
            // Binding to AudioService in this application now returns the binder the built service
            // gives for the media browser interface, so a media browser that connects reaches this
            // instance.
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, AudioService::class.java), service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
            )
            // The holder's private static connection field is read by reflection. When an earlier
            // test left it connected, it is disconnected first, so that the connect below binds to
            // the service just registered.
            val connection = PlayerStateHolder::class.java.getDeclaredField("connection").apply { isAccessible = true }.get(null) as AudioServiceConnection
            // Idling between the steps lets the disconnect's callbacks run before connect is
            // called.
            ShadowLooper.idleMainLooper()
            if (connection.mediaBrowser.isConnected) connection.mediaBrowser.disconnect()
            ShadowLooper.idleMainLooper()
            connection.mediaBrowser.connect()
            // Done only once the connection also has a media controller, which it gets after the
            // browser connects.
            idleUntil { connection.mediaBrowser.isConnected && connection.mediaController != null }
        }

        /** Runs the main looper (Compose's frames too) until [condition] holds; the server answers on other threads. */
        fun idleUntil(condition: () -> Boolean) {
            // Throws IllegalStateException after 15 seconds. Each pass advances the main looper's
            // clock by 50 ms, which runs delayed posts and frames, and then sleeps 10 ms of real
            // time for the server's threads.
            val deadline = System.currentTimeMillis() + 15_000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "Timed out" }
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
                Thread.sleep(10)
            }
        }

        /**
         * Walks the view tree to each Compose root and collects that root's semantics nodes; views
         * of any other kind give none.
         */
        @OptIn(ExperimentalComposeUiApi::class)
        private fun nodes(view: View): List<SemanticsNode> = when (view) {
            // Robolectric draws no frames, and Compose lays out (and composes lazy items) when drawn.
            is ViewRootForTest -> view.run { measureAndLayoutForTest(); semanticsOwner.getAllSemanticsNodes(true) }
            is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }

        /**
         * A node with no Text property gives an empty list, and a node with several texts gives
         * them all.
         */
        private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

        /** The texts of the activity's Compose screens. */
        fun texts(activity: Activity): List<String> = nodes(activity.window.decorView).flatMap { it.texts() }

        /** Taps the first clickable node showing [text]. */
        fun click(activity: Activity, text: String) {
            // Matches a whole text, not part of one; first throws NoSuchElementException when no
            // clickable node shows it.
            val node = nodes(activity.window.decorView).first { text in it.texts() && SemanticsActions.OnClick in it.config }
            node.config[SemanticsActions.OnClick].action!!.invoke()
        }
    }

    @Before
    fun connectPlayer() = bindPlayer()

    /**
     * Stopping the holder and idling once lets the stop reach the service before the next test
     * binds again.
     */
    @After
    fun stopPlayer() {
        PlayerStateHolder.stop()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Opens details for the reader-weekly slug, and setup takes the activity far enough for its
     * Compose content to be composed.
     */
    private fun details(): PodcastDetailsActivity =
        Robolectric.buildActivity(PodcastDetailsActivity::class.java, PodcastDetailsActivity.podcastDetailsIntent(RuntimeEnvironment.getApplication(), "reader-weekly")).setup().get()

    /**
     * The id of the audio item being played, or null when the first player state the stream gives
     * is anything other than Playing.
     */
    private fun playing(): String? = PlayerStateHolder.getPlayerState().blockingFirst().playbackDetails.takeIf { it.state == PlaybackStatus.Playing }?.audioItem?.id

    @Test
    fun thePodcastsTabListsTheChannelByNameAndOpensItsDetails() {
        // The podcasts deep link lands on the screen that lists channels. Tapping one only records
        // the started intent, which the shadow then hands back for checking.
        val activity = AppStart.startApp("se.synenia.media.reader://podcasts").get()
        idleUntil { "Reader Weekly" in texts(activity) }
        click(activity, "Reader Weekly")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PodcastDetailsActivity::class.java.name, started.component!!.className)
        assertEquals("reader-weekly", started.getStringExtra(PodcastDetailsActivity.EXTRA_PODCAST_SLUG))
    }

    @Test
    fun detailsShowTheChannelAndLoadMoreEpisodesAtTheEndOfTheList() {
        val activity = details()
        idleUntil { "Episode 3: Summer reading" in texts(activity) }
        assertTrue(texts(activity).containsAll(listOf("Reader Weekly", "The week's news and stories from the newsroom, every Monday.")))
        // The first load holds 20 episodes. Scrolling the list to index 21, past that load's end,
        // makes the view model fetch more, after which it holds 24.
        assertEquals(20, activity.viewModel.container.stateFlow.value.episodes.size)
        val list = nodes(activity.window.decorView).first { SemanticsActions.ScrollToIndex in it.config }
        list.config[SemanticsActions.ScrollToIndex].action!!.invoke(21)
        idleUntil { activity.viewModel.container.stateFlow.value.episodes.size == 24 }
    }

    @Test
    fun playingAnEpisodeInDetailsPlaysItThroughThePlayerAndPausingStopsIt() {
        val activity = details()
        idleUntil { "Episode 3: Summer reading" in texts(activity) }
        // Taps the first ▶ node found, which the test expects to belong to episode-3. Playing
        // swaps it for the ❚❚ glyph.
        click(activity, "▶")
        idleUntil { playing() == "episode-3" && "❚❚" in texts(activity) }
        click(activity, "❚❚")
        // After pausing, the state is no longer Playing, so playing() gives null, and no ❚❚ glyph
        // is left.
        idleUntil { playing() == null && "❚❚" !in texts(activity) }
    }

    @Test
    fun theEpisodeScreenAddsItsEpisodeToTheQueue() {
        val intent = PodcastEpisodeActivity.podcastEpisodeIntent(RuntimeEnvironment.getApplication(), "reader-weekly", "Reader Weekly", "", "episode-2", null)
        val activity = Robolectric.buildActivity(PodcastEpisodeActivity::class.java, intent).setup().get()
        idleUntil { "Episode 2: The harbour" in texts(activity) }
        click(activity, "+ Queue")
        // The check reads the player's queue, not the screen, so it passes only once the service
        // has the item.
        idleUntil { PlayerStateHolder.getPlayerState().blockingFirst().queue.any { it.mediaId == "episode-2" } }
    }

    @Test
    fun aDeepLinkToAnEpisodeOpensTheEpisodeScreen() {
        // The start activity launches the episode screen from the deep link. Robolectric only
        // records that intent, so the test builds the activity from it.
        val start = AppStart.startApp("se.synenia.media.reader://podcasts/reader-weekly/episode-2").get()
        val intent = shadowOf(start).nextStartedActivity
        assertEquals(PodcastEpisodeActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(PodcastEpisodeActivity::class.java, intent).setup().get()
        idleUntil { texts(activity).containsAll(listOf("Reader Weekly", "Episode 2: The harbour", "2025-05-26")) }
    }

    @Test
    fun aFailedChannelLoadShowsRetryAndRetryLoadsTheChannels() {
        // The working URL is saved so that finally puts it back for later tests, even when this
        // one fails.
        val server = System.getProperty("reader.api.url")
        // Nothing answers on this port until the server is started there.
        val port = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        // The app now points at a port where nothing listens, so the channel load fails and the
        // screen shows its error and Retry.
        System.setProperty("reader.api.url", "http://127.0.0.1:$port/")
        try {
            val activity = Robolectric.buildActivity(PodcastBrowserActivity::class.java).setup().get()
            idleUntil { "Retry" in texts(activity) }
            assertTrue("Couldn't load the content" in texts(activity))
            // A second server is started on that same port, so Retry reaches it at the URL the app
            // already holds.
            ContentServer.start(Paths.get("stubs/data"), port)
            click(activity, "Retry")
            idleUntil { "Reader Weekly" in texts(activity) && "Retry" !in texts(activity) }
        } finally {
            System.setProperty("reader.api.url", server)
        }
    }
}
