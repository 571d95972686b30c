/*
 * Keeps one process-wide view of the audio player and sends playback commands to a media browser
 * service. The init block merges the connection's status, queue and metadata streams into one
 * record. That record is stored in `details` and `lastFetchedQueue` and published through a
 * BehaviorSubject. The public methods read those snapshots to decide whether to send a command,
 * then use the media controller's transport controls. When no controller is available, most of
 * them log a warning and do nothing.
 */
package se.synenia.media.reader.audio

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.prenly.domain.model.Article
import se.synenia.prenly.domain.model.ArticleInfo
import se.synenia.prenly.domain.model.Issue
import se.synenia.tts.TtsService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx2.asFlow
import unnamed.ArticleAudioItem
import unnamed.AudioServiceConnection
import unnamed.ErrorLogger
import unnamed.PlaybackStatus
import unnamed.PlayerUpdateCombiner
import unnamed.PodcastAudioItem

object PlayerStateHolder {
    /**
     * Replays the latest state to each new subscriber. Until the first combined update it holds
     * the default built in init.
     */
    private val audioPlayerCurrentState: BehaviorSubject<CurrentPlayerState>
    private val connection: AudioServiceConnection
    private var playerStateDisposable: Disposable
    /**
     * Written only by the combined-update subscriber. pause, stop, seekTo, seekBy and
     * startOrResume read it to decide whether a command is sent.
     */
    private val details: AtomicReference<PlaybackDetails>

    /**
     * Skip distances in milliseconds: fifteen seconds back or forward.
     */
    const val SEEK_DELTA_SKIP_BACK = -15_000L
    const val SEEK_DELTA_SKIP_FORWARD = 15_000L

    /**
     * Replaced as a whole on each combined update. Removal and membership lookups use this
     * snapshot, so they see the queue as of the last update, not the service's live queue.
     */
    private var lastFetchedQueue: List<AudioQueueItem> = UNINITIALIZED_QUEUE_LIST

    /**
     * Wraps the id that is compared with AudioQueueItem.queueId and passed to skipToQueueItem.
     */
    @JvmInline
    value class QueueItemId(val id: Long)

    data class QueueItemData(
        val issue: Issue,
        val articleId: Int,
        val articleName: String
    )

    /**
     * details must be set first, because the default subject state is built from details.get().
     */
    init {
        val initialDetails = PlaybackDetails(PlaybackStatus.Stopped, audioItem = null, mediaId = "")
        details = AtomicReference(initialDetails)

        /**
         * Until the first combined update, subscribers see the empty starting details,
         * UNINITIALIZED_QUEUE_LIST and both skip flags false.
         */
        audioPlayerCurrentState = BehaviorSubject.createDefault(
            CurrentPlayerState(details.get(), UNINITIALIZED_QUEUE_LIST, false, false)
        )

        playerStateDisposable = Disposables.empty()
        connection = AudioServiceConnection(SyneniaReaderApplication.context)

        /**
         * combineLatest waits until every source has emitted once. Seeding metadata with an empty
         * item means only status and queue must arrive before the first update.
         */
        val metadataStream = connection.metadataUpdates.startWith(MediaMetadataCompat.Builder().build())

        // Subscribe to the player state updates.
        playerStateDisposable = Observable.combineLatest(
            connection.statusUpdates,
            connection.queueUpdates,
            metadataStream,
            PlayerUpdateCombiner.instance
        ).subscribe({ playerState ->
            val queue = playerState.queue.toDomainQueue()
            lastFetchedQueue = queue
            val playback = playerState.playback
            val current = playerState.current
            // The copy replaces only status, duration, item and media id, so any other field keeps
            // its previous value. With no current item, the media id becomes the empty string.
            val details = this.details.get().copy(
                playback.status,
                current.duration,
                current.item,
                current.item?.id ?: ""
            )
            this.details.set(details)
            audioPlayerCurrentState.onNext(
                CurrentPlayerState(
                    details,
                    queue,
                    playback.canSkipToPrevious,
                    playback.canSkipToNext
                )
            )
        }, Functions.ON_ERROR_MISSING)

        Log.d("MediaBrowserCompat", "Connecting to a MediaBrowserService.")
        /**
         * The subscription above is already in place when the connection starts.
         */
        connection.mediaBrowser.connect()
    }

    /**
     * Jumps to the queue entry with the given id. With no controller yet, only a warning is
     * logged.
     */
    fun playSelectedQueueItem(selectedQueueItemId: QueueItemId) {
        val controller = connection.mediaController?.transportControls
        if (controller == null) {
            ErrorLogger.logWarning()
            return
        }
        controller.skipToQueueItem(selectedQueueItemId.id)
    }

    /**
     * Resumes playback if the given article of [issue] is paused, otherwise starts playing it.
     */
    fun startOrResume(issue: Issue, article: Article) {
        startOrResume(issue, article.id, article.name!!)
    }

    fun startOrResume(issue: Issue, articleInfo: ArticleInfo) {
        startOrResume(issue, articleInfo.id, articleInfo.headline!!)
    }

    /**
     * Resumes only when details.isPausedSame matches this issue id and article id. In every other
     * case it starts the article from scratch through startPlayback, replacing what plays.
     */
    private fun startOrResume(issue: Issue, articleId: Int, articleName: String) {
        if (details.get().isPausedSame(issue.id, articleId.toLong())) {
            val controller = connection.mediaController?.transportControls
            if (controller == null) {
                ErrorLogger.logWarning()
                return
            }
            controller.play()
        } else {
            startPlayback(issue, articleId, articleName)
        }
    }

    /**
     * Converts every entry to a media description and sends them together in one custom action, so
     * the service receives the whole list at once. If there is no controller, the safe call yields
     * null and the elvis branch logs a warning.
     */
    fun playItemsBatch(articles: List<QueueItemData>) {
        val queue = articles
            .map { prenlyAudioFromIssueAndArticle(it.issue, it.articleId, it.articleName) }
            .map { it.toMediaDescription() }

        val controller = connection.mediaController?.transportControls
        controller?.sendCustomAction(
            "media.action.PLAY_ALL_ITEMS",
            Bundle().apply { putParcelableArrayList("media.action.PLAY_ALL_ITEMS_ITEMS_KEY", ArrayList(queue)) }
        )
            ?: ErrorLogger.logWarning()
    }

    /**
     * Unlike most commands here, a missing controller makes this a silent no-op with no warning.
     */
    fun addItemToQueue(issue: Issue, articleId: Int, articleName: String) {
        val audioItem = prenlyAudioFromIssueAndArticle(issue, articleId, articleName)
        val mediaDescription = audioItem.toMediaDescription()
        connection.mediaController?.let { it.addQueueItem(mediaDescription) }
    }

    /**
     * Same as addItemToQueue but for an external episode. It also does nothing when the controller
     * is missing.
     */
    fun addPodcastToTheAudioQueue(
        id: String,
        audioUrl: String,
        imageUrl: String?,
        title: String,
        subtitle: String,
        duration: Int
    ) {
        val audioItem = PodcastAudioItem(
            duration,
            Uri.parse(audioUrl),
            id,
            imageUrl,
            title,
            subtitle
        ).toMediaDescription()
        connection.mediaController?.let { it.addQueueItem(audioItem) }
    }

    private fun startPlayback(issue: Issue, articleId: Int, articleName: String) {
        val audioItem = prenlyAudioFromIssueAndArticle(issue, articleId, articleName)
        connection.play(audioItem)
    }

    fun playExternalAudio(
        id: String,
        audioUrl: String,
        imageUrl: String?,
        title: String,
        subtitle: String,
        duration: Int
    ) {
        val audioItem = PodcastAudioItem(
            duration,
            Uri.parse(audioUrl),
            id,
            imageUrl,
            title,
            subtitle
        )
        // Goes through connection.play, like startPlayback, rather than adding to the queue.
        connection.play(audioItem)
    }

    fun resume() {
        val controller = connection.mediaController?.transportControls
        if (controller == null) {
            ErrorLogger.logWarning()
            return
        }
        controller.play()
    }

    /**
     * Sends pause only while the state is Playing. In any other state it logs a warning and sends
     * nothing.
     */
    fun pause() {
        val currentState = details.get()
        if (currentState.state == PlaybackStatus.Playing) {
            val controller = connection.mediaController?.transportControls
            if (controller == null) {
                ErrorLogger.logWarning()
                return
            }
            controller.pause()
        } else {
            Objects.toString(currentState.state)
            ErrorLogger.logWarning()
        }
    }

    /**
     * Sends stop only when the current status reports active, and otherwise logs a warning.
     */
    fun stop() {
        val currentState = details.get()
        if (currentState.state.active) {
            val controller = connection.mediaController?.transportControls
            if (controller == null) {
                ErrorLogger.logWarning()
                return
            }
            controller.stop()
        } else {
            Objects.toString(currentState.state)
            ErrorLogger.logWarning()
        }
    }

    /**
     * Asks the service to empty its queue through a custom action. No extras are sent.
     */
    fun clearQueue() {
        val controller = connection.mediaController?.transportControls
        if (controller == null) {
            ErrorLogger.logWarning()
            return
        }
        controller.sendCustomAction("media.action.REMOVE_ALL", null)
    }

    /**
     * Sends the close custom action with an empty bundle.
     */
    fun close() {
        val controller = connection.mediaController?.transportControls
        if (controller == null) {
            ErrorLogger.logWarning()
            return
        }
        controller.sendCustomAction("media.action.CLOSE", Bundle.EMPTY)
    }

    /**
     * Seeks to an absolute position, gated on an active status like stop.
     */
    fun seekTo(offsetInMillis: Long) {
        val currentState = details.get()
        if (currentState.state.active) {
            val controller = connection.mediaController?.transportControls
            if (controller == null) {
                ErrorLogger.logWarning()
                return
            }
            controller.seekTo(offsetInMillis)
        } else {
            Objects.toString(currentState.state)
            ErrorLogger.logWarning()
        }
    }

    fun seekBy(offsetInMillis: Long) {
        val currentState = details.get()
        if (currentState.state.active) {
            val controller = connection.mediaController?.transportControls
            if (controller == null) {
                ErrorLogger.logWarning()
                return
            }
            // The offset is shifted by -2^62 before it is handed to seekTo.
            controller.seekTo(offsetInMillis + -4611686018427387904L)
        } else {
            Objects.toString(currentState.state)
            ErrorLogger.logWarning()
        }
    }

    fun nextItem() {
        val controller = connection.mediaController?.transportControls
        if (controller == null) {
            ErrorLogger.logWarning()
            return
        }
        controller.skipToNext()
    }

    fun previousItem() {
        val controller = connection.mediaController?.transportControls
        if (controller == null) {
            ErrorLogger.logWarning()
            return
        }
        controller.skipToPrevious()
    }

    /**
     * Looks the id up in the last snapshot. An id not present there, including before the first
     * update, removes nothing. The service receives the item's media description, not the id.
     */
    fun removeItemFromQueue(queueItemId: QueueItemId) {
        val itemToRemove = lastFetchedQueue.firstOrNull { it.queueId == queueItemId.id }
        if (itemToRemove != null) {
            connection.mediaController?.let { it.removeQueueItem(itemToRemove.audioItem.toMediaDescription()) }
        }
    }

    /**
     * Matches an article entry by both article id and issue id, so the same article id in another
     * issue is left alone.
     */
    fun removeItemFromQueueByArticleId(articleId: Long, issueId: String) {
        removeItemFromQueue { item ->
            item.audioItem is ArticleAudioItem &&
                    item.audioItem.articleId == articleId &&
                    item.audioItem.issueId == issueId
        }
    }

    fun removePodcastFromQueue(podcastEpisodeId: String) {
        removeItemFromQueue { item ->
            item.audioItem is PodcastAudioItem && item.audioItem.episodeId == podcastEpisodeId
        }
    }

    /**
     * Removes only the first match in the snapshot. A duplicate entry stays until it is removed by
     * another call.
     */
    private fun removeItemFromQueue(predicate: (AudioQueueItem) -> Boolean) {
        val itemToRemove = lastFetchedQueue.firstOrNull(predicate)
        itemToRemove?.let { item ->
            item.audioItem.let { audioItem ->
                connection.mediaController?.let { it.removeQueueItem(audioItem.toMediaDescription()) }
            }
        }
    }

    /**
     * Exposes the subject as an Observable, so callers receive the latest state and then each
     * change.
     */
    fun getPlayerState(): Observable<CurrentPlayerState> = audioPlayerCurrentState

    /** The player state as a Flow: the current state first, then each change. */
    val currentPlayerState: Flow<CurrentPlayerState> get() = audioPlayerCurrentState.asFlow()

    /**
     * switchMap restarts the ticker on every state emission. While Playing, it ticks each second,
     * starting one second after that emission. Any other state cancels the ticks. Each tick pairs
     * the stored duration with TtsService's current position.
     */
    fun getPlayerTimingUpdates(): Observable<PlaybackTiming> {
        return audioPlayerCurrentState
            .switchMap { currentState ->
                if (currentState.playbackDetails.state == PlaybackStatus.Playing) {
                    Observable.interval(1L, 1L, TimeUnit.SECONDS, Schedulers.computation())
                } else {
                    Observable.empty()
                }
            }
            .map { _ ->
                val position = TtsService.getCurrentAudioPosition()
                PlaybackTiming(details.get().duration, position)
            }
    }

    /**
     * Answers from the last snapshot. Before the first queue update, the answer comes from
     * UNINITIALIZED_QUEUE_LIST.
     */
    fun isArticleInAudioQueue(articleId: Long, issueId: String): Boolean {
        return lastFetchedQueue.any { item ->
            item.audioItem is ArticleAudioItem &&
                    item.audioItem.articleId == articleId &&
                    item.audioItem.issueId == issueId
        }
    }

    /**
     * Builds the queue token from issue id and article id. For example, issue "abc" and article 42
     * give "abc:42" and the URI "QUEUE:abc:42". It throws if issue.id or issue.name is null. A
     * null name becomes an empty string.
     */
    private fun prenlyAudioFromIssueAndArticle(
        issue: Issue,
        articleId: Int,
        articleName: String?
    ): ArticleAudioItem {
        val queueToken = "${issue.id}:$articleId"
        val audioItem = ArticleAudioItem(
            issue.identifier.titleId,
            issue.id!!,
            issue.name!!,
            articleId.toLong(),
            firstSectionOrNull(issue, articleId),
            (articleName ?: ""),
            getThumbnailId(issue, articleId),
            Uri.parse("QUEUE:$queueToken")!!,
            queueToken,
            0
        )
        return audioItem
    }

    /**
     * Null when the issue has no info or no image hash for this article.
     */
    private fun getThumbnailId(issue: Issue, articleId: Int): String? =
        issue.getArticleInfo(articleId)?.imageData?.hash

}
