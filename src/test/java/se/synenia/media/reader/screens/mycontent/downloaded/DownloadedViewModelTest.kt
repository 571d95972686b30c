/*
 * Drives the app's issue manager singleton against the local content server. Issues are really
 * downloaded, and then the downloaded screen's view model is observed to check how it lists them.
 * A second test downloads an issue the server withholds and listens on the app's event bus for the
 * subscription request instead. Work finishes on other threads, so the waits alternate between
 * idling Robolectric's main looper and short sleeps, capped at 10 seconds, while the download
 * helper blocks on the manager's stream for up to 20 seconds.
 */
package se.synenia.media.reader.screens.mycontent.downloaded

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import contentserver.ContentServer
import java.io.File
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.event.SubscriptionRequiredEvent
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.screens.adapter.items.HeaderArchiveItem
import se.synenia.media.reader.screens.adapter.items.PublicationPreviewBrowsableItem
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.prenly.domain.model.IssueIdentifier

@RunWith(RobolectricTestRunner::class)
class DownloadedViewModelTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        }
    }

    private val issueManager get() = PrenlyIssueManager.getInstance()

    /**
     * Returns quietly when the 10 seconds run out, and the assertions that follow then fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Blocks until the downloaded-issues stream emits a list holding identifier, or throws once
     * the 20-second timeout passes, so each download is recorded before the next one starts.
     */
    private fun download(identifier: IssueIdentifier) {
        issueManager.downloadIssue(identifier)
        issueManager.downloadedIssuesStream().filter { list -> list.any { it.identifier == identifier } }
            .timeout(20, TimeUnit.SECONDS).blockingFirst()
    }

    @Test
    fun listsDownloadedIssuesNewestDownloadFirstUnderACountHeader() {
        val first = IssueIdentifier(1, "mp-2025-06-02")
        val second = IssueIdentifier(2, "eh-2025-06-03")
        val third = IssueIdentifier(1, "mp-2025-06-04")
        for (identifier in listOf(first, second, third)) {
            download(identifier)
            // The short pause gives each download a later time than the one before, which the
            // newest-first order third, second, first relies on.
            Thread.sleep(5)
        }

        // test() subscribes a TestObserver that keeps every state emitted.
        val observer = DownloadedViewModel(RuntimeEnvironment.getApplication()).itemsStream.test()
        idleUntil { observer.values().isNotEmpty() }

        val state = observer.values().first()
        assertTrue(state.showDownloads)
        assertEquals("3 downloaded publications", (state.items[0] as HeaderArchiveItem).text)
        assertEquals(listOf(third, second, first), state.items.drop(1).map { (it as PublicationPreviewBrowsableItem).issueIdentifier })
        // The pages' images are kept on the device with the issue.
        assertTrue(File(RepositoryStorageUtilsProvider.issueMediaDir(third), "media/orange.png").exists())
    }

    @Test
    fun anIssueWithoutAccessAsksForASubscriptionAndIsNotRecorded() {
        val events = mutableListOf<SubscriptionRequiredEvent>()
        // onEvent is called only through the bus, hence the suppression. It may run on another
        // thread, so events is guarded by its own lock for both writing and polling.
        val listener = object {
            @Suppress("unused")
            fun onEvent(event: SubscriptionRequiredEvent) {
                synchronized(events) { events.add(event) }
            }
        }
        EventBus.getDefault().register(listener)
        val locked = IssueIdentifier(3, "wr-2025-06-02")

        issueManager.downloadIssue(locked)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds and then unregisters, so the listener does not outlive the
        // test.
        while (synchronized(events) { events.isEmpty() } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        EventBus.getDefault().unregister(listener)

        assertEquals(locked, events.single().mIssueIdentifier)
        // The locked issue must not show up in the cache of downloaded issues.
        assertTrue(IssueInfoCache.downloadedIssues().none { it.identifier == locked })
    }
}
