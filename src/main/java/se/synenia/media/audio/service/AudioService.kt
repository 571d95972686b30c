/*
 * Runs audio playback as a media browser service that owns a MediaSessionCompat, plays audio
 * through TtsService and keeps queue state in AudioQueue. onCreate must run before anything else,
 * because it assigns the lateinit session and helper fields, restores the last stored item's
 * metadata and publishes the session token. Play requests go through playItemIfPossible. It either
 * calls playFromUri directly or first fetches article details in the background, and both paths
 * push state to the session through updatePlaybackState and updateMetadata. An atomic flag shared
 * by the start and stop helpers tracks the foreground state, while handleStop and onDestroy
 * release focus, the session and the TtsService listener.
 */
package se.synenia.media.audio.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_SKIPPING_TO_NEXT
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import android.util.Log
import androidx.core.app.PendingIntentCompat.getActivity
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ServiceLifecycleDispatcher
import androidx.lifecycle.coroutineScope
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.MediaBrowserServiceCompat.BrowserRoot
import androidx.media.MediaBrowserServiceCompat.Result
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import se.synenia.tts.TtsService
import unnamed.ArticleAudioDetailsConsumer
import unnamed.ArticleAudioDetailsProvider
import unnamed.ArticleAudioItem
import unnamed.AudioEndListener
import unnamed.AudioFocusManager
import unnamed.AudioNotificationManager
import unnamed.AudioQueue
import unnamed.AudioQueueStorage
import unnamed.AudioServiceCallback
import unnamed.ErrorLogger
import unnamed.ExternalAudioDetailsProvider
import unnamed.PlaybackIdCounter
import unnamed.PodcastAudioItem
import unnamed.QueueItem
import unnamed.QueueItemStatus
import unnamed.isPlaying
import unnamed.toAudioDescription
import unnamed.toUri

/**
 * Implements LifecycleOwner through a ServiceLifecycleDispatcher, so lifecycle-bound coroutines
 * and AutoDispose subscriptions end together with the service.
 */
public class AudioService : MediaBrowserServiceCompat(), LifecycleOwner {

    /**
     * Assigned in onCreate; any member that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var session: MediaSessionCompat

    /**
     * Its currentRequest reference is swapped by playFromUri and cleared by handleStop, so this
     * service holds at most one focus request at a time.
     */
    public lateinit var focusManager: AudioFocusManager
    /**
     * Built from the session, this service and the stored queue provider; its current item drives
     * restore, skip-previous availability and thumbnail staleness checks.
     */
    public lateinit var audioQueue: AudioQueue
    /**
     * Built from the session controller in onCreate and released in onDestroy.
     */
    private lateinit var notificationManager: AudioNotificationManager

    /**
     * The same instance is added to TtsService in onCreate and removed in onDestroy; removal needs
     * this exact reference.
     */
    private val audioEndListener: AudioEndListener = AudioEndListener(this)

    /**
     * Start and stop use getAndSet, so each transition runs once however often it is requested.
     * The flag is set to true before the start intent is even delivered.
     */
    private val isForeground: AtomicBoolean = AtomicBoolean(false)

    /**
     * Resolved from Koin on first use; the synchronized lazy gives one instance even when first
     * touched from thumbnail callbacks and IO coroutines at once.
     */
    private val articleAudioDetailsProvider: ArticleAudioDetailsProvider by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        get<ArticleAudioDetailsProvider>()
    }

    /**
     * Resolved on first use, which happens on the IO coroutine that fetches podcast artwork.
     */
    public val externalAudioDetailsProvider: ExternalAudioDetailsProvider by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        get<ExternalAudioDetailsProvider>()
    }

    /**
     * Must be resolvable when onCreate builds audioQueue, since it is first read there.
     */
    private val queueStorageProvider: AudioQueueStorage by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        get<AudioQueueStorage>()
    }

    /**
     * Starts as an empty disposable, so the dispose call in onDestroy needs no null check.
     */
    private var queueArticleAudioDisposable: Disposable = Disposables.empty()

    /**
     * Each overridden service callback calls this dispatcher before its super call, so lifecycle
     * events are posted in order.
     */
    private val lifecycleDispatcher: ServiceLifecycleDispatcher = ServiceLifecycleDispatcher(this)
    override val lifecycle: Lifecycle
        get() = lifecycleDispatcher.lifecycle
    /**
     * Subscriptions created with this provider are disposed on the lifecycle event matching the
     * one they were created in.
     */
    private val autoDisposeScope: AndroidLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this)

    /**
     * The lifecycle coroutine scope is cancelled when the lifecycle is destroyed, which also ends
     * podcast thumbnail fetches still in flight.
     */
    private val coroutineScope: CoroutineScope
        get() = lifecycle.coroutineScope

    /**
     *  Dispatches [Lifecycle.Event.ON_START] to the lifecycle before binding.
     */
    override fun onBind(intent: Intent?): IBinder? {
        lifecycleDispatcher.onServicePreSuperOnBind()
        return super.onBind(intent)
    }

    /**
     * Order matters here: the dispatcher runs before super, and the session and helpers exist
     * before restoreLastPlayedItemIfAvailable reads audioQueue and session.
     */
    public override fun onCreate() {
        lifecycleDispatcher.onServicePreSuperOnCreate()
        logInCrashlytics(message = "AudioService onCreate()")
        super.onCreate()
        // Uses the package's own launch intent as the session activity; when none resolves, the
        // session activity stays null.
        val packageManager = packageManager
        var sessionIntent: PendingIntent? = null
        if (packageManager != null) {
            val sessionActivityIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (sessionActivityIntent != null) {
                sessionIntent = getActivity(
                    this,
                    0,
                    sessionActivityIntent,
                    0,
                    false
                )
            }
        }
        // Every lateinit field is assigned inside this block, before any other method can use it.
        MediaSessionCompat(this, TAG).also { s ->
            session = s
            notificationManager = AudioNotificationManager(applicationContext, s.controller)
            focusManager = AudioFocusManager(applicationContext, s.controller)
            audioQueue = AudioQueue(s, this, queueStorageProvider)
            s.setFlags(7)
            s.setSessionActivity(sessionIntent)
            // Handler() binds session callbacks to the thread running onCreate, which for a
            // service is the main thread.
            val callback = AudioServiceCallback(this, 1)
            s.setCallback(callback, Handler())
            s.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE)
            s.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE)
            // Publishes an initial STOPPED state at position 0 and speed 0, with the actions
            // offered while stopped.
            val audioPlaybackState = PlaybackStateCompat.Builder()
                .setState(STATE_STOPPED, 0L, 0.0f, SystemClock.elapsedRealtime())
                .setActions(getAvailableActions(STATE_STOPPED))
                .build()
            s.setPlaybackState(audioPlaybackState)
            // The media button intent is limited to this app's package and wrapped in a mutable
            // broadcast PendingIntent.
            val mediaButtonReceiver: Intent = Intent(Intent.ACTION_MEDIA_BUTTON)
                .setPackage(packageName)
            val mediaPendingIntent = PendingIntent.getBroadcast(
                /* context = */ this,
                /* requestCode = */
                0,
                /* intent = */
                mediaButtonReceiver,
                /* flags = */
                PendingIntent.FLAG_MUTABLE
            )
            s.setMediaButtonReceiver(mediaPendingIntent)
            // Runs after the initial stopped state is published, so a restored Closed item can
            // replace it with a state whose closed flag is true.
            restoreLastPlayedItemIfAvailable()
            TtsService.addAudioEndListener(audioEndListener)
            // The token is published last, so browser clients connect only to a fully configured
            // session.
            sessionToken = session.sessionToken
        }
        logInCrashlytics(message = "AudioService onCreate() completed")
    }

    /**
     *  Moves the service to the foreground when started with [INTENT_ACTION_START_FOREGROUND].
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lifecycleDispatcher.onServicePreSuperOnStart()
        logInCrashlytics(message = "onStartCommand(intent[$intent], flags[$flags], startId[$startId])")
        // Only the action sent by startForegroundServiceIfNeeded promotes the service; any other
        // start only logs a warning.
        if (intent?.action == INTENT_ACTION_START_FOREGROUND) {
            goForeground()
        } else {
            ErrorLogger.logWarning()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Builds the notification and promotes the service. If any step throws, it logs the error and
     * calls stopSelf, so a failed promotion ends the service instead of leaving it running.
     */
    private fun goForeground() {
        try {
            val notification = notificationManager.buildNotification()
            val notificationId = notificationManager.notificationId
            // Gives the media playback type on API 29 and later, and 0 below that.
            val foregroundServiceType = foregroundServiceType()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ServiceCompat.startForeground(this, notificationId, notification, foregroundServiceType)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(this, notificationId, notification, foregroundServiceType)
            } else {
                // Below API 29 the plain Service.startForeground is used, which takes no type.
                startForeground(notificationId, notification)
            }
        } catch (exception: Exception) {
            logInCrashlytics(message = "Couldn't start AudioService in the foreground")
            ErrorLogger.logError(exception)
            stopSelf()
        }
    }

    /**
     * Returns the same root id and no extras to every caller. onLoadChildren answers any parent id
     * with an empty list, so browsing exposes no items and clients control playback through the
     * session.
     */
    public override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?):
            BrowserRoot {
        return BrowserRoot(MEDIA_BROWSER_ROOT_EMPTY, null)
    }

    public override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        val mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()
        result.sendResult(mediaItems)
    }

    /**
     * Stops in this order: TTS audio, pending queue work, focus, foreground, STOPPED state, then
     * session deactivation. With calledFromTaskRemoved true, the closed flag is set in the state
     * extras and the current item is marked Closed, which restoreLastPlayedItemIfAvailable reads
     * on the next onCreate.
     */
    public fun handleStop(calledFromTaskRemoved: Boolean = false) {
        TtsService.stopAudioOnly()
        audioQueue.cancelPending()
        // Clearing the shared reference before abandoning means a later playFromUri finds nothing
        // to abandon twice.
        val previousFocusRequest = focusManager.currentRequest.getAndSet(null)
        if (previousFocusRequest != null) {
            focusManager.abandonFocus(previousFocusRequest)
        }
        stopForegroundIfNeeded()
        updatePlaybackState(playbackState = STATE_STOPPED, persistentState = calledFromTaskRemoved)
        // The Closed copy keeps the item's audio details and queue id; when there is no current
        // item, null is stored.
        if (calledFromTaskRemoved) {
            val nonNullAudioQueue = audioQueue
            val currentItem = nonNullAudioQueue.currentItem
            nonNullAudioQueue.updateCurrentItem(
                if (currentItem != null)
                    QueueItem(
                        currentItem.audioDetails,
                        currentItem.queueId,
                        QueueItemStatus.Closed
                    )
                else
                    null
            )
        }
        session.isActive = false
    }

    /**
     * Returns silently on a null uri and logs before returning on null metadata. Otherwise it
     * takes focus, activates the session, starts TTS, records the item, publishes PLAYING with the
     * TTS position, sets metadata and starts the artwork fetch. The default queueId of -1 gives a
     * previousIndex of -2 in getAvailableActions, so skip-previous is removed.
     */
    public fun playFromUri(
        uri: Uri?,
        startPositionMillis: Float,
        mediaMetadata: MediaMetadataCompat?,
        queueId: Int = -1
    ) {
        if (uri == null) {
            return
        }
        if (mediaMetadata == null) {
            ErrorLogger.logError()
            return
        }
        // Requests audio focus, abandoning any earlier request first.
        val focusManager = focusManager
        val audioAttributes = focusManager.audioAttributes
            ?: throw NullPointerException("Illegal null AudioAttributes")
        // Focus change callbacks are delivered on the main looper, whichever thread calls this
        // method.
        val handler = Handler(Looper.getMainLooper())
        val focusChangeListener = focusManager.focusChangeListener
            ?: throw IllegalArgumentException("OnAudioFocusChangeListener must not be null")
        // Because of setWillPauseWhenDucked(true), the listener receives duck events instead of
        // the system lowering the volume on its own.
        val focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setOnAudioFocusChangeListener(focusChangeListener, handler)
            .setAudioAttributes(audioAttributes)
            .setWillPauseWhenDucked(true)
            .build()
        // The new request is stored before the old one is abandoned and before requesting, so the
        // reference never points at an abandoned request.
        val previousFocusRequest = focusManager.currentRequest.getAndSet(focusRequest)
        if (previousFocusRequest != null) {
            focusManager.abandonFocus(previousFocusRequest)
        }
        val audioManager = focusManager.audioManager
            ?: throw IllegalArgumentException("AudioManager must not be null")
        val focusResult = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest)
        val focusRequestGranted = focusResult == 1
        // Playback goes ahead even when focus is not granted; only a warning is logged.
        if (!focusRequestGranted) {
            ErrorLogger.logWarning()
        }
        session.isActive = true
        // Each play gets a fresh id made of the shared counter's prefix followed by its newly
        // incremented value.
        val eventId = PLAYBACK_ID.incrementAndGet()
        TtsService.play(
            PLAYBACK_ID.prefix + eventId,
            uri,
            startPositionMillis,
            false
        )
        audioQueue.updateCurrentItem(QueueItem(mediaMetadata, queueId))
        updatePlaybackState(
            playbackState = STATE_PLAYING,
            currentAudioPositionMillis = currentAudioPositionMillis().toLong(),
            persistentState = false
        )
        val metadata = mediaMetadata
        updateMetadata(metadata = metadata)
        // The artwork fetch starts after the metadata is set, so the art lands on top of the
        // current metadata.
        runThumbnailFetching(metadata = metadata)
    }

    /**
     *  @param itemToBePlayed This is the item that we want to listen to, it should be null if
     *  there's none available to play next.
     */
    public fun playItemIfPossible(itemToBePlayed: QueueItem?): Boolean {
        val mediaMetadata = (itemToBePlayed?.audioDetails)
        logInCrashlytics(message = "playItemIfPossible(itemToBePlayed[$itemToBePlayed])")
        // With nothing to play, the method reports the stopped state, leaves the foreground state
        // and returns false.
        if (mediaMetadata == null || itemToBePlayed == null) {
            updatePlaybackState(playbackState = STATE_STOPPED)
            stopForegroundIfNeeded()
            return false
        }
        // Foreground is requested before either path, so the service is promoted while a detail
        // fetch is still running.
        startForegroundServiceIfNeeded()
        // A URI containing AUDIO_QUEUE_ITEM_TEMP_ID_PREFIX anywhere takes the fetch path, not only
        // when it starts with it.
        if (shouldFetchPrenlyAudioDetails(mediaMetadata = mediaMetadata)) {
            fetchDetailsForAudioAndPlayFromUri(
                mediaMetadata = mediaMetadata
            )
        } else {
            // Pending queue work is cancelled only on the direct path; the fetch path leaves it in
            // place.
            audioQueue.cancelPending()
            playFromUri(
                uri = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri(),
                startPositionMillis = 0.0f,
                mediaMetadata = mediaMetadata,
                queueId = itemToBePlayed.queueId
            )
        }
        return true
    }

    /**
     * Converts the stored URI string to a Uri and tests its string form for the temp marker.
     */
    private fun shouldFetchPrenlyAudioDetails(mediaMetadata: MediaMetadataCompat): Boolean {
        val uri = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri()
        return uri.toString()
            .contains(other = AUDIO_QUEUE_ITEM_TEMP_ID_PREFIX)
    }

    /**
     * The flag is flipped before the intent is sent; the intent's onStartCommand then calls
     * goForeground. From API 26 it goes through startForegroundService, and below that through
     * startService.
     */
    private fun startForegroundServiceIfNeeded() {
        if (!isForeground.getAndSet(true)) {
            val applicationContext = applicationContext
            val intent = Intent(
                INTENT_ACTION_START_FOREGROUND,
                null,
                applicationContext,
                AudioService::class.java
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(applicationContext, intent)
            } else {
                applicationContext.startService(intent)
            }
        }
    }

    /**
     * Reads the current item that AudioQueue holds from storage. A Closed item publishes STOPPED
     * with the closed flag true, while other statuses keep the initial state. Metadata and artwork
     * are restored in both cases.
     */
    private fun restoreLastPlayedItemIfAvailable() {
        val audioQueue = audioQueue
        val currentItem: QueueItem? = audioQueue.currentItem
        if (currentItem != null) {
            if (currentItem.status == QueueItemStatus.Closed) {
                updatePlaybackState(
                    playbackState = STATE_STOPPED, persistentState = true
                )
            }
            val mediaMetadata = (currentItem.audioDetails)
            updateMetadata(metadata = mediaMetadata)
            runThumbnailFetching(metadata = mediaMetadata)
        }
    }

    /**
     * Works on a copy of the metadata bundle. Article items fetch by title id and image path
     * through the article provider, and podcast items fetch their URL on an IO coroutine. Other
     * kinds get no art, and both callbacks drop results once the current item's media id has
     * changed.
     */
    private fun runThumbnailFetching(metadata: MediaMetadataCompat?) {
        if (metadata == null) {
            return
        }

        val mediaDescription = Bundle(metadata.bundle).toAudioDescription()
        when (mediaDescription) {
            is ArticleAudioItem -> {
                val path = mediaDescription.pointerInImageMedia
                if (path != null) {
                    articleAudioDetailsProvider.fetchThumbnail(
                        mediaDescription.titleId,
                        path
                    ) { _, bitmap ->
                        // Only applies the art if this is still the current item.
                        if (audioQueue.currentItem?.audioDetails?.description?.mediaId == metadata.description.mediaId) {
                            updateMetadataArt(metadata, bitmap)
                        }
                    }
                }
            }

            is PodcastAudioItem -> {
                val artworkUri = mediaDescription.thumbnailUrl
                if (artworkUri != null) {
                    // Runs in the lifecycle scope, so destroying the service cancels the
                    // coroutine; the callback runs on whichever thread the provider uses.
                    coroutineScope.launch(Dispatchers.IO) {
                        externalAudioDetailsProvider.fetchThumbnail(
                            artworkUri
                        ) { bitmap ->
                            // Only applies the art if this is still the current item.
                            if (audioQueue.currentItem?.audioDetails?.description?.mediaId == metadata.description.mediaId) {
                                updateMetadataArt(
                                    metadata = metadata,
                                    bitmap = bitmap
                                )
                            }
                        }
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Returns at once on a null bitmap. On API 29 to 32 it crops to a centred square of the
     * shorter side, so 1920x1080 becomes 1080x1080, and OPTIONS_RECYCLE_INPUT recycles the source
     * bitmap. The result is stored under the display icon, art and album art keys.
     */
    public fun updateMetadataArt(metadata: MediaMetadataCompat, bitmap: Bitmap?) {
        var artToDisplay = bitmap ?: return
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        ) {
            val size = artToDisplay.width.coerceAtMost(maximumValue = artToDisplay.height)
            artToDisplay = ThumbnailUtils.extractThumbnail(
                /* source = */
                artToDisplay,
                /* width = */
                size,
                /* height = */
                size,
                /* options = */
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT
            )
        }
        val builder = MediaMetadataCompat.Builder(metadata)
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, artToDisplay)
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artToDisplay)
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artToDisplay)
        updateMetadata(
            metadata = builder.build()
        )
    }

    /**
     * Calls super first, then stops with calledFromTaskRemoved true, so the closed state survives
     * into the next onCreate.
     */
    override fun onTaskRemoved(intent: Intent?) {
        super.onTaskRemoved(intent)
        /*
         * By stopping playback, we release the audio focus.
         */
        handleStop(calledFromTaskRemoved = true)
    }

    /**
     * Acts only while the flag is true, and it removes the notification. From API 24 it uses
     * ServiceCompat; below that it uses the deprecated boolean overload.
     */
    public fun stopForegroundIfNeeded() {
        if (isForeground.getAndSet(false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ServiceCompat.stopForeground(
                    this,
                    Service.STOP_FOREGROUND_REMOVE
                )
            } else {
                @Suppress("DEPRECATION")
                stopForeground(true)
            }
        }
    }

    /**
     * The TTS listener is removed before the session is released, so audio end events stop
     * arriving before teardown.
     */
    override fun onDestroy() {
        lifecycleDispatcher.onServicePreSuperOnDestroy()
        logInCrashlytics(message = "DESTROYING AudioService")
        TtsService.removeAudioEndListener(audioEndListener)
        // Releasing the session clears its callback first, so no callback reaches this service while
        // the session is being torn down.
        session.release()
        // Disposes any article audio subscription held in this field, then releases the
        // notification manager before super.onDestroy.
        queueArticleAudioDisposable.dispose()
        notificationManager.release()
        super.onDestroy()
    }

    /**
     * Speed is 1 for playing, fast-forward and rewind, and 0 otherwise. Called with no arguments,
     * it republishes the current state with fresh actions and extras, but the position resets to
     * 0; handleStop, for example, publishes STOPPED at 0. The extras are replaced by a bundle that
     * holds only KEY_STATE_CLOSED.
     */
    @Suppress("SameParameterValue")
    fun updatePlaybackState(
        playbackState: Int = getCurrentPlaybackState(),
        currentAudioPositionMillis: Long = 0L,
        persistentState: Boolean = false
    ) {
        val nonNullSession = session
        val playbackSpeed = if (playbackState == STATE_PLAYING ||
            playbackState == PlaybackStateCompat.STATE_FAST_FORWARDING ||
            playbackState == PlaybackStateCompat.STATE_REWINDING
        ) 1.0f else 0.0f
        val currentState = nonNullSession.controller.playbackState
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val availableActions = getAvailableActions(playbackState)
        val extras = Bundle()
        extras.putBoolean(KEY_STATE_CLOSED, persistentState)
        // Built on the current state, so buffered position, error, custom actions and active queue
        // item are kept and a state update never drops them.
        nonNullSession.setPlaybackState(
            PlaybackStateCompat.Builder(currentState)
                .setState(playbackState, currentAudioPositionMillis, playbackSpeed, elapsedRealtime)
                .setActions(availableActions)
                .setExtras(extras)
                .build()
        )
    }

    public fun updateMetadata(metadata: MediaMetadataCompat?) {
        // Passing null clears the metadata.
        session.setMetadata(metadata)
    }

    /**
     * Writes a debug log line under TAG; nothing else is recorded.
     */
    private fun logInCrashlytics(message: String) {
        Log.d(TAG, message)
    }

    /**
     * Used by goForeground to build the typed startForeground call.
     */
    private fun foregroundServiceType(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        } else {
            0
        }
    }

    /**
     * Any exception from TtsService is logged and reported as position 0.
     */
    public fun currentAudioPositionMillis(): Int {
        return try {
            TtsService.getCurrentAudioPosition()
        } catch (exception: Exception) {
            ErrorLogger.logError(exception)
            0
        }
    }

    /**
     * Returns 0 when the controller or its state is unavailable, which getCurrentPlaybackStateName
     * reports as None.
     */
    public fun getCurrentPlaybackState(): Int {
        return session.controller?.playbackState?.state ?: 0
    }

    /**
     * Maps PlaybackStateCompat state codes 0 through 11 to names; any other code gives Unknown.
     */
    public fun getCurrentPlaybackStateName(): String {
        return when (getCurrentPlaybackState()) {
            0 -> "None"
            1 -> "Stopped"
            2 -> "Paused"
            3 -> "Playing"
            4 -> "FastForwarding"
            5 -> "Rewinding"
            6 -> "Buffering"
            7 -> "Error"
            8 -> "Connecting"
            9 -> "SkippingToPrevious"
            10 -> "SkippingToNext"
            11 -> "SkippingToQueueItem"
            else -> "Unknown"
        }
    }

    /**
     * Publishes SKIPPING_TO_NEXT first. If nextItem returns null, playItemIfPossible then
     * publishes STOPPED, leaves the foreground and returns false.
     */
    public fun playNextItem(queueItemId: Long? = null): Boolean {
        updatePlaybackState(playbackState = STATE_SKIPPING_TO_NEXT)
        return playItemIfPossible(
            itemToBePlayed = audioQueue.nextItem(queueItemId)
        )
    }

    public fun getAvailableActions(): Long {
        return getAvailableActions(getCurrentPlaybackState())
    }

    /**
     * The first branch covers playing states other than PAUSED and drops PLAY. The second is
     * reached for PAUSED only if isPlaying accepts it, and drops PAUSE. Any other state offers
     * only play-from-URI and the two skips, and both skips are then pruned by queue position.
     */
    private fun getAvailableActions(playbackState: Int): Long {
        var availableActions = when {
            playbackState.isPlaying() && playbackState != PlaybackStateCompat.STATE_PAUSED -> {
                PLAYBACK_ACTIONS_ALL - PlaybackStateCompat.ACTION_PLAY
            }
            playbackState.isPlaying() -> {
                PLAYBACK_ACTIONS_ALL - PlaybackStateCompat.ACTION_PAUSE
            }
            else -> {
                PlaybackStateCompat.ACTION_PLAY_FROM_URI or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            }
        }
        // Skip-next is cleared whenever the queue reports no next item, in any state.
        if (!audioQueue.hasNext()) {
            availableActions = availableActions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT.inv()
        }
        val queueSize = audioQueue.queue.size
        // A missing current item counts as queueId -1, so previousIndex is -2. Example: queueId 0 in
        // a queue of 3 gives previousIndex -1, and SKIP_TO_PREVIOUS is removed. An empty queue
        // always removes it.
        val previousIndex = (audioQueue.currentItem?.queueId ?: -1) - 1
        return if (queueSize <= 0 || previousIndex < 0) {
            availableActions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS.inv()
        } else {
            availableActions
        }
    }

    /**
     * For article items, it fetches details on the IO scheduler, disposed with the lifecycle, and
     * hands them with the metadata and this service to ArticleAudioDetailsConsumer. Any other kind
     * only leaves the foreground and plays nothing.
     */
    private fun fetchDetailsForAudioAndPlayFromUri(mediaMetadata: MediaMetadataCompat) {
        val mediaDescription = Bundle(mediaMetadata.bundle).toAudioDescription()
        when (mediaDescription) {
            is ArticleAudioItem -> {
                val articleAudioDetails = articleAudioDetailsProvider.getArticleAudioDetails(
                    mediaDescription.issueId,
                    mediaDescription.articleId.toInt()
                )
                    .subscribeOn(Schedulers.io())
                articleAudioDetails.`as`(AutoDispose.autoDisposable(autoDisposeScope))
                    .subscribe(ArticleAudioDetailsConsumer(mediaMetadata, this))
            }

            else -> {
                stopForegroundIfNeeded()
            }
        }
    }

    public companion object {
        @JvmField
        public val PLAYBACK_ID: PlaybackIdCounter = PlaybackIdCounter()
        /**
         * Matched with contains, so the marker can appear anywhere in a media URI.
         */
        public const val AUDIO_QUEUE_ITEM_TEMP_ID_PREFIX: String = "QUEUE"

        public const val AUDIO_QUEUE_ITEM_DURATION_MILLIS: String = "DURATION_MILLIS_ID"

        public const val JUMP_TO_AUDIO_BEGINNING_THRESHOLD: Int = 5
        /**
         * Returned by onGetRoot to every client.
         */
        private const val MEDIA_BROWSER_ROOT_EMPTY: String = "_EMPTY_"
        private val TAG: String = "AudioService"

        public const val AUDIO_ITEM_JSON: String = "com.synenia.AUDIO_ITEM_JSON"
        public const val MEDIA_METADATA_FOR_AUDIO_TO_PLAY: String = "prenly_mediaMetadata"
        private const val PLAYBACK_ACTIONS_ALL: Long = 9015L

        public const val CUSTOM_ACTION_CLOSE: String = "media.action.CLOSE"
        public const val CUSTOM_ACTION_PLAY_ITEMS_BATCH: String = "media.action.PLAY_ALL_ITEMS"
        public const val CUSTOM_ACTION_PLAY_ITEMS_BATCH_ITEMS: String = "media.action.PLAY_ALL_ITEMS_ITEMS_KEY"

        public const val CUSTOM_ACTION_REMOVE_ALL_QUEUE_ITEMS: String = "media.action.REMOVE_ALL"

        /**
         * Written into every state update: it is true after a task-removal stop or when a Closed
         * item is restored, and false otherwise.
         */
        public const val KEY_STATE_CLOSED: String = "state.CLOSED"
        /**
         * Private, so only startForegroundServiceIfNeeded builds the intent that onStartCommand
         * checks for.
         */
        private const val INTENT_ACTION_START_FOREGROUND: String = "intent.action.START_FOREGROUND"
    }
}
