/*
 * Drives PlayerStateHolder against an AudioService built by Robolectric. Every media source
 * reports the same 5 s length, and the content server is started once for the class. Before each
 * test a fresh service is created and bound, and the holder's browser is reconnected to it. Tests
 * act through PlayerStateHolder and then poll its state stream with idleUntil, which runs the main
 * looper between checks. The linked session shadows in the Config let the holder's controller
 * reach the service's session. After each test the holder is stopped and the looper run before the
 * service is destroyed.
 */
package se.synenia.media.reader.audio

import android.content.ComponentName
import android.content.Intent
import android.support.v4.media.MediaMetadataCompat
import androidx.media.MediaBrowserServiceCompat
import contentserver.ContentServer
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import se.synenia.media.audio.service.AudioService
import se.synenia.prenly.domain.model.ArticleInfo
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.serialization.defaultJson
import unnamed.ArticleAudioItem
import unnamed.AudioServiceConnection
import unnamed.PlaybackStatus
import unnamed.QueueItemStatus

/** The player as the app wires it: PlayerStateHolder connected to AudioService, which plays from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LinkedShadowMediaSession::class, LinkedShadowMediaController::class, LinkedShadowTransportControls::class])
class PlayerStateHolderTest {
    companion object {
        /**
         * Length in ms of every source: the UI duration is asserted as 5000 / 1000 = 5 s, and the
         * end-of-item test advances the clock by it.
         */
        const val AUDIO_MILLIS = 5_000

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The server's returned address is published as reader.api.url for the whole class.
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    /**
     * The first issue holds article 101 and the second holds 103; the playing() checks use these
     * ids.
     */
    private val firstIssue = issue("mp-2025-06-02", 101)
    private val secondIssue = issue("mp-2025-06-03", 103)
    private val first = PlayerStateHolder.QueueItemData(firstIssue, 101, "Harbour bridge reopens after repairs")
    private val second = PlayerStateHolder.QueueItemData(secondIssue, 103, "The bridge, a day later")
    private lateinit var service: ServiceController<AudioService>

    @Before
    fun bindService() {
        // Every data source reports AUDIO_MILLIS as its duration.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(AUDIO_MILLIS, 0) }
        service = Robolectric.buildService(AudioService::class.java).create()
        val app = RuntimeEnvironment.getApplication()
        // Binding to AudioService's component yields the binder this test's service returns for
        // the browser-service interface, so the browser connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioService::class.java),
            service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        )
        // PlayerStateHolder lives as long as the test process and connects once, on first use: it
        // is connected again here, to this test's service.
        val browser = connection().mediaBrowser
        browser.disconnect()
        browser.connect()
        // Both conditions are awaited because the tests reach the service through the connection's
        // controller.
        idleUntil { browser.isConnected && connection().mediaController != null }
    }

    @After
    fun destroyService() {
        // Stop is issued and processed by the looper while the service still exists.
        PlayerStateHolder.stop()
        ShadowLooper.idleMainLooper()
        service.destroy()
    }

    @Test
    fun connectsToTheAudioService() {
        assertEquals(service.get().sessionToken, connection().mediaController!!.sessionToken)
        // The queue is the uninitialized sentinel, by identity, until the session first reports
        // one; after that it is expected to be empty.
        idleUntil { state().queue !== UNINITIALIZED_QUEUE_LIST }
        assertEquals(PlaybackStatus.Stopped, state().playbackDetails.state)
        assertEquals(emptyList<AudioQueueItem>(), state().queue)
    }

    @Test
    fun playingArticlesFillsTheQueueAndPlaysTheFirstWithItsRemainingTimeShown() {
        val viewModel = AudioPlayerViewModel()
        viewModel.startObservingAudioState()
        PlayerStateHolder.playItemsBatch(listOf(first, second))
        idleUntil { playing(101) }

        assertEquals(listOf(101L, 103L), state().queue.map { (it.audioItem as ArticleAudioItem).articleId })
        assertEquals(first.articleName, connection().mediaController!!.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        // Duration arrives after the playing state, so it is awaited separately.
        idleUntil { viewModel.getUiState().value!!.duration != null }
        val model = viewModel.getUiState().value!!
        assertEquals(first.articleName, model.maximizedStateTitle)
        assertTrue(model.playerState.isPlaying)
        assertEquals(AUDIO_MILLIS / 1000, model.duration)
        assertEquals(0, model.position)
        // The player's clock may have run a few frames (position still 0 s): 5 s or just under is left.
        assertTrue(model.timeRemaining, model.timeRemaining in setOf("00:05", "00:04"))
    }

    @Test
    fun pausesAndResumes() {
        PlayerStateHolder.playItemsBatch(listOf(first, second))
        idleUntil { playing(101) }

        PlayerStateHolder.pause()
        idleUntil { state().playbackDetails.state == PlaybackStatus.Paused }
        // Resuming with the same issue and article 101 is expected to play 101 again, not the next
        // item.
        PlayerStateHolder.startOrResume(firstIssue, ArticleInfo(101, headline = first.articleName))
        idleUntil { playing(101) }
    }

    @Test
    fun skipsToNextAndPreviousOverTwoItems() {
        PlayerStateHolder.playItemsBatch(listOf(first, second))
        idleUntil { playing(101) }
        // On the first of two items there is no previous item but there is a next one.
        assertFalse(state().previousItemAvailable)
        assertTrue(state().nextItemAvailable)

        PlayerStateHolder.nextItem()
        idleUntil { playing(103) }
        assertTrue(state().previousItemAvailable)
        assertFalse(state().nextItemAvailable)

        PlayerStateHolder.previousItem()
        idleUntil { playing(101) }
    }

    @Test
    fun removesAnItemAndClearsTheQueue() {
        PlayerStateHolder.playItemsBatch(listOf(first, second))
        idleUntil { playing(101) && state().queue.size == 2 }

        // The second entry's queue id removes article 103; the remaining size of 1 is then
        // awaited.
        PlayerStateHolder.removeItemFromQueue(PlayerStateHolder.QueueItemId(state().queue[1].queueId))
        idleUntil { state().queue.size == 1 }
        // Membership is checked by article id together with its issue's id.
        assertFalse(PlayerStateHolder.isArticleInAudioQueue(103, secondIssue.id!!))
        assertTrue(PlayerStateHolder.isArticleInAudioQueue(101, firstIssue.id!!))

        PlayerStateHolder.clearQueue()
        idleUntil { state().queue.isEmpty() }
    }

    @Test
    fun anItemThatEndsMovesToTheNextAndTheLastOneStops() {
        PlayerStateHolder.playItemsBatch(listOf(first, second))
        idleUntil { playing(101) }

        // Advancing 5000 ms of looper time runs item 101 to its end, so 103 starts; the second
        // advance ends the last item, which leaves the player Stopped.
        ShadowLooper.idleMainLooper(AUDIO_MILLIS.toLong(), TimeUnit.MILLISECONDS)
        idleUntil { playing(103) }
        ShadowLooper.idleMainLooper(AUDIO_MILLIS.toLong(), TimeUnit.MILLISECONDS)
        idleUntil { state().playbackDetails.state == PlaybackStatus.Stopped }
    }

    @Test
    fun closeStopsTheServicesForegroundState() {
        PlayerStateHolder.playItemsBatch(listOf(first, second))
        idleUntil { playing(101) }
        // Robolectric only records started services, so the start requested during playback is
        // delivered to the service by hand; after that the service is not foreground-stopped.
        val startForeground = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        service.get().onStartCommand(startForeground, 0, 1)
        assertFalse(shadowOf(service.get()).isForegroundStopped)

        PlayerStateHolder.close()
        idleUntil { state().playbackDetails.state == PlaybackStatus.Closed }
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }

    @Test
    fun removingTheAppsTaskClosesThePlayedItem() {
        PlayerStateHolder.playItemsBatch(listOf(first, second))
        idleUntil { playing(101) }

        // A null intent is passed, as on a removed task without one.
        service.get().onTaskRemoved(null)
        idleUntil { state().playbackDetails.state == PlaybackStatus.Closed }
        // The service's own queue marks its current item Closed too.
        assertEquals(QueueItemStatus.Closed, service.get().audioQueue.currentItem!!.status)
    }

    @Test
    fun resumingWithNothingToPlayStaysStoppedAndInTheBackground() {
        val states = mutableListOf<PlaybackStatus>()
        // Every emitted state is collected so that a brief Playing state would also be seen.
        val watching = PlayerStateHolder.getPlayerState().subscribe { states += it.playbackDetails.state }

        PlayerStateHolder.resume()
        ShadowLooper.idleMainLooper()
        watching.dispose()
        assertFalse(states.toString(), PlaybackStatus.Playing in states)
        // Drains every recorded service start until none remain, then checks that no start carries
        // the foreground action.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.map { it.action }.toList()
        assertFalse(started.toString(), "intent.action.START_FOREGROUND" in started)
    }

    @Test
    fun theCurrentlyPlayedItemIsStoredAndRestored() {
        PlayerStateHolder.playItemsBatch(listOf(first, second))
        idleUntil { playing(101) }

        // A second service is created while the first still exists; its queue's current item must
        // hold the title of the item being played.
        val restarted = Robolectric.buildService(AudioService::class.java).create()
        val restored = restarted.get().audioQueue.currentItem!!.audioDetails
        assertEquals(first.articleName, restored.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        restarted.destroy()
    }

    private fun connection(): AudioServiceConnection =
        PlayerStateHolder::class.java.getDeclaredField("connection").apply { isAccessible = true }.get(null) as AudioServiceConnection

    /**
     * blockingFirst takes the first value the stream gives a new subscriber, which these checks
     * treat as the current state.
     */
    private fun state(): CurrentPlayerState = PlayerStateHolder.getPlayerState().blockingFirst()

    private fun playing(articleId: Long): Boolean = state().playbackDetails.let {
        // Items that are not articles never match, because of the safe cast.
        it.state == PlaybackStatus.Playing && (it.audioItem as? ArticleAudioItem)?.articleId == articleId
    }

    /** Runs the main looper until [condition] holds; the server and the timer answer on other threads. */
    private fun idleUntil(condition: () -> Boolean) {
        // A 10 s wall-clock limit; on timeout the message includes the latest state.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "Timed out in ${state()}" }
            // A short pause lets the server and timer threads deliver before the next looper pass.
            Thread.sleep(10)
        }
    }

    /**
     * Builds an issue with one section and one article, named "Morning Post " followed by the uid.
     */
    private fun issue(uid: String, articleId: Int): Issue = Json.defaultJson.decodeFromString(
        Issue.serializer(),
        """{"title_id": 1, "uid": "$uid", "name": "Morning Post $uid",
            "sections": [{"id": 1, "name": "News", "article_ids": [$articleId]}], "articles": [{"id": $articleId}]}"""
    )
}
