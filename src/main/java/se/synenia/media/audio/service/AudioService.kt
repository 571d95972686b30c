package se.synenia.media.audio.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.media.AudioFocusRequest
import android.media.MediaMetadata
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_SKIPPING_TO_NEXT
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import android.util.Log
import androidx.media.MediaBrowserServiceCompat
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import se.synenia.media.reader.base.generic.extension.getActivity
import se.synenia.tts.TtsService
import unnamed.ArticleAudioDescription
import unnamed.ArticleAudioDetailsConsumer
import unnamed.ArticleAudioDetailsProvider
import unnamed.AudioEndListener
import unnamed.AudioFocusManager
import unnamed.AudioNotificationManager
import unnamed.AudioQueue
import unnamed.ExternalAudioDescription
import unnamed.ExternalAudioDetailsProvider
import unnamed.MediaSessionCallback
import unnamed.PlaybackIdCounter
import unnamed.QueueItem
import unnamed.QueueItemStatus
import unnamed.QueueStorageProvider
import unnamed.ThumbnailProvider
import unnamed.ai3
import unnamed.br
import unnamed.cj2
import unnamed.de1
import unnamed.et7
import unnamed.ex5
import unnamed.fv1
import unnamed.fx5
import unnamed.gu3
import unnamed.gx5
import unnamed.hp6
import unnamed.isPlaying
import unnamed.ix5
import unnamed.kw0
import unnamed.ld4
import unnamed.nm5
import unnamed.pi3
import unnamed.rc
import unnamed.ss3
import unnamed.th3
import unnamed.toAudioDescription
import unnamed.toUri
import unnamed.tt3
import unnamed.uq5
import unnamed.wh3
import unnamed.wp1
import unnamed.yd1
import unnamed.yq
import unnamed.ys3
import unnamed.yy0

public class AudioService : MediaBrowserServiceCompat(), pi3 {

    public lateinit var session: gu3

    public lateinit var focusManager: AudioFocusManager
    public lateinit var audioQueue: AudioQueue
    private lateinit var notificationManager: AudioNotificationManager

    private val audioEndListener: AudioEndListener = AudioEndListener(this)

    private val isForeground: AtomicBoolean = AtomicBoolean(false)

    private val articleAudioDetailsProvider: ArticleAudioDetailsProvider by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        ArticleAudioDetailsProvider(applicationContext)
    }

    public val externalAudioDetailsProvider: ExternalAudioDetailsProvider by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        ExternalAudioDetailsProvider()
    }

    private val queueStorageProvider: QueueStorageProvider by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        QueueStorageProvider(applicationContext)
    }

    private var queueArticleAudioDisposable: de1 = nm5(et7.c)

    private val lifecycleDispatcher: ix5 = ix5(this)
    override val lifecycle: wh3
        get() = lifecycleDispatcher.a
    private val autoDisposeScope: rc = rc.a(this)

    private val coroutineScope: ai3
        get() = wp1.u(lifecycle)

    /**
     *  Dispatches [th3.ON_START] to the lifecycle before binding.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // ON_START is dispatched on both bind and start, so a client that only binds still moves
        // the lifecycle to started.
        lifecycleDispatcher.a(th3.ON_START)
        return super.onBind(intent)
    }

    public override fun onCreate() {
        hp6.b()
        // ON_CREATE is dispatched before anything else, so coroutineScope and autoDisposeScope are
        // usable during setup.
        lifecycleDispatcher.a(th3.ON_CREATE)
        logInCrashlytics(message = "AudioService onCreate()")
        super.onCreate()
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
        gu3(this, TAG).also { s ->
            session = s
            notificationManager = AudioNotificationManager(applicationContext, s.b)
            focusManager = AudioFocusManager(applicationContext, s.b)
            audioQueue = AudioQueue(s, this, queueStorageProvider)
            s.a.a.setFlags(7)
            s.a.a.setSessionActivity(sessionIntent)
            val callback = MediaSessionCallback(this, 1)
            s.a.h(callback, Handler())
            val sessionImpl = s.a
            if (sessionImpl.k != 0) {
                sessionImpl.k = 0
                // Tells the registered controllers that the mode went back to 0.
                synchronized(sessionImpl.d) {
                    for (i in sessionImpl.f.beginBroadcast() - 1 downTo 0) {
                        val broadcastItem = sessionImpl.f.getBroadcastItem(i) as cj2
                        try {
                            broadcastItem.w0(0)
                        } catch (e: RemoteException) {
                        }
                    }
                    sessionImpl.f.finishBroadcast()
                }
            }
            s.d()
            s.a.b()
            val audioPlaybackState = PlaybackStateCompat(
                STATE_STOPPED,
                0L,
                0L,
                0.0f,
                getAvailableActions(STATE_STOPPED),
                0,
                null,
                SystemClock.elapsedRealtime(),
                ArrayList<PlaybackStateCompat.CustomAction>(),
                -1L,
                null
            )
            // The session starts stopped, at position 0 and speed 0, with the actions for
            // STATE_STOPPED.
            s.c(audioPlaybackState)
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
            s.a.a.setMediaButtonReceiver(mediaPendingIntent)
            // Restoring the last item must come after the session, queue and initial state exist,
            // because it reads the queue and writes state and metadata to the session.
            restoreLastPlayedItemIfAvailable()
            TtsService.addAudioEndListener(audioEndListener)
            // The token is published last, once callback, state and media button receiver are in
            // place.
            sessionToken = session.a.c
        }
        hp6.b()
        logInCrashlytics(message = "AudioService onCreate() completed")
    }

    /**
     *  Moves the service to the foreground when started with [INTENT_ACTION_START_FOREGROUND].
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        hp6.b()
        lifecycleDispatcher.a(th3.ON_START)
        logInCrashlytics(message = "onStartCommand(intent[$intent], flags[$flags], startId[$startId])")
        if (intent?.action == INTENT_ACTION_START_FOREGROUND) {
            goForeground()
        } else {
            hp6.i()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun goForeground() {
        try {
            val notification = notificationManager.buildNotification()
            val notificationId = notificationManager.notificationId
            val foregroundServiceType = foregroundServiceType()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                gx5.a(this, notificationId, notification, foregroundServiceType)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fx5.a(this, notificationId, notification, foregroundServiceType)
            } else {
                startForeground(notificationId, notification)
            }
        } catch (exception: Exception) {
            hp6.f()
            logInCrashlytics(message = "Couldn't start AudioService in the foreground")
            fv1.a().b(exception)
            stopSelf()
        }
    }

    public override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?):
            ss3 {
        // Every client gets the same root id, and that root has no children.
        return ss3(null, MEDIA_BROWSER_ROOT_EMPTY)
    }

    public override fun onLoadChildren(parentId: String, result: ys3) {
        val mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()
        // The result is always an empty list.
        result.d(mediaItems)
    }

    public fun handleStop(calledFromTaskRemoved: Boolean = false) {
        TtsService.stopAudioOnly()
        audioQueue.cancelPending()
        // The request is cleared while it is read, so a later stop or play does not abandon it a
        // second time.
        val previousFocusRequest = focusManager.currentRequest.getAndSet(null)
        if (previousFocusRequest != null) {
            focusManager.abandonFocus(previousFocusRequest)
        }
        stopForegroundIfNeeded()
        // The closed flag is set only when called with calledFromTaskRemoved = true. In that case
        // the current item is also marked Closed and written back to the queue.
        updatePlaybackState(playbackState = STATE_STOPPED, persistentState = calledFromTaskRemoved)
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
        // The session is made inactive last, after the stopped state has been published.
        session.a.a.setActive(false)
    }

    public fun playFromUri(
        uri: Uri?,
        startPositionMillis: Float,
        mediaMetadata: MediaMetadataCompat?,
        queueId: Int = -1
    ) {
        hp6.b()
        // A missing uri or missing metadata returns before focus is requested or the session is
        // activated.
        if (uri == null) {
            hp6.i()
            return
        }
        if (mediaMetadata == null) {
            hp6.e()
            return
        }
        // Requests audio focus, abandoning any earlier request first.
        val focusManager = focusManager
        val audioAttributes = focusManager.audioAttributes
            ?: throw NullPointerException("Illegal null AudioAttributes")
        val handler = Handler(Looper.getMainLooper())
        val focusChangeListener = focusManager.focusChangeListener
            ?: throw IllegalArgumentException("OnAudioFocusChangeListener must not be null")
        val focusRequest = yq(1, focusChangeListener, handler, audioAttributes, true)
        // Swaps in the new request atomically, so only one focus request is ever tracked. The
        // earlier one is abandoned before the new one is requested.
        val previousFocusRequest = focusManager.currentRequest.getAndSet(focusRequest)
        if (previousFocusRequest != null) {
            focusManager.abandonFocus(previousFocusRequest)
        }
        val audioManager = focusManager.audioManager
            ?: throw IllegalArgumentException("AudioManager must not be null")
        val focusResult = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            br.b(audioManager, focusRequest.f as AudioFocusRequest)
        } else {
            audioManager.requestAudioFocus(focusRequest.b, audioAttributes.a.a(), 1)
        }
        // Only a result of 1 counts as granted. Playback below goes on even when focus is refused;
        // that case is only reported.
        val focusRequestGranted = focusResult == 1
        if (!focusRequestGranted) {
            hp6.e()
        }
        session.a.a.setActive(true)
        // Each play gets a new id from the shared counter, so every TtsService.play call carries a
        // distinct prefixed id.
        val eventId = PLAYBACK_ID.incrementAndGet()
        TtsService.play(
            PLAYBACK_ID.prefix + eventId,
            uri,
            startPositionMillis,
            false
        )
        // The queue item is updated before the playback state, because getAvailableActions() reads
        // the current item and the queue to decide skip actions.
        audioQueue.updateCurrentItem(QueueItem(mediaMetadata, queueId))
        updatePlaybackState(
            playbackState = STATE_PLAYING,
            currentAudioPositionMillis = currentAudioPositionMillis().toLong(),
            persistentState = false
        )
        val metadata = mediaMetadata
        updateMetadata(metadata = metadata)
        runThumbnailFetching(metadata = metadata)
    }

    /**
     *  @param itemToBePlayed This is the item that we want to listen to, it should be null if
     *  there's none available to play next.
     */
    public fun playItemIfPossible(itemToBePlayed: QueueItem?): Boolean {
        val mediaMetadata = (itemToBePlayed?.audioDetails)
        startForegroundServiceIfNeeded()
        logInCrashlytics(message = "playItemIfPossible(itemToBePlayed[$itemToBePlayed])")
        // With nothing to play, the method returns false and leaves the foreground state it may
        // just have requested.
        if (mediaMetadata == null || itemToBePlayed == null) {
            hp6.i()
            updatePlaybackState(playbackState = STATE_PLAYING)
            stopForegroundIfNeeded()
            return false
        }
        // A media URI that contains the temporary queue id prefix is not playable yet. Its details
        // are fetched first and playback continues from the consumer.
        if (shouldFetchPrenlyAudioDetails(mediaMetadata = mediaMetadata)) {
            fetchDetailsForAudioAndPlayFromUri(
                mediaMetadata = mediaMetadata
            )
        } else {
            // Pending work is cancelled so that an earlier fetch cannot start playback after this
            // item.
            audioQueue.cancelPending()
            playFromUri(
                uri = mediaMetadata.c(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri(),
                startPositionMillis = 0.0f,
                mediaMetadata = mediaMetadata,
                queueId = itemToBePlayed.queueId
            )
        }
        return true
    }

    private fun shouldFetchPrenlyAudioDetails(mediaMetadata: MediaMetadataCompat): Boolean {
        val uri = mediaMetadata.c(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri()
        return uri.toString()
            .contains(other = AUDIO_QUEUE_ITEM_TEMP_ID_PREFIX)
    }

    private fun startForegroundServiceIfNeeded() {
        // Only the first caller since the last stopForegroundIfNeeded() sends the start intent.
        // The flag is set before the service reaches the foreground, so repeated plays do not
        // queue more START_FOREGROUND intents.
        if (!isForeground.getAndSet(true)) {
            val applicationContext = applicationContext
            val intent = Intent(
                INTENT_ACTION_START_FOREGROUND,
                null,
                applicationContext,
                AudioService::class.java
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                kw0.b(applicationContext, intent)
            } else {
                applicationContext.startService(intent)
            }
        }
    }

    private fun restoreLastPlayedItemIfAvailable() {
        val audioQueue = audioQueue
        val currentItem: QueueItem? = audioQueue.currentItem
        if (currentItem != null) {
            // A Closed item is restored as stopped with the closed flag set. Its metadata and art
            // are still shown.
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

    private fun runThumbnailFetching(metadata: MediaMetadataCompat?) {
        if (metadata == null) {
            return
        }

        val mediaDescription = Bundle(metadata.a).toAudioDescription()
        when (mediaDescription) {
            is ArticleAudioDescription -> {
                val path = mediaDescription.thumbnailFileName
                if (path != null) {
                    articleAudioDetailsProvider.fetchThumbnail(
                        mediaDescription.articleId,
                        mediaDescription.articleVersion,
                        mediaDescription.chapterIndex.toInt(),
                        path
                    ) { imageUrl, bitmap ->
                        // Only applies the art if the metadata still points at this image.
                        if (imageUrl == metadata.c(MediaMetadataCompat.METADATA_KEY_ART_URI).toUri().toString()) {
                            updateMetadataArt(metadata, bitmap)
                        }
                    }
                }
            }

            is ExternalAudioDescription -> {
                val artworkUri = mediaDescription.artworkUrl
                if (artworkUri != null) {
                    // Thumbnail fetching runs in the lifecycle scope, so it is cancelled with the
                    // service lifecycle.
                    coroutineScope.launch(yd1.c) {
                        ThumbnailProvider().process(
                            applicationContext,
                            artworkUri
                        ) { bitmap ->
                            updateMetadataArt(
                                metadata = metadata,
                                bitmap = bitmap
                            )
                        }
                    }
                }
            }

            else -> {
                hp6.i()
            }
        }
    }

    public fun updateMetadataArt(metadata: MediaMetadataCompat, bitmap: Bitmap?) {
        // A null bitmap leaves the current metadata untouched.
        var artToDisplay = bitmap ?: return
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        ) {
            // On API 29 to 32 the art is cropped to a centred square of the shorter side, for
            // example 800x600 becomes 600x600. OPTIONS_RECYCLE_INPUT recycles the source bitmap,
            // so the caller must not use the bitmap it passed in afterwards.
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
        val builder = tt3(metadata)
        builder.h(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, artToDisplay)
        builder.h(MediaMetadataCompat.METADATA_KEY_ART, artToDisplay)
        builder.h(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artToDisplay)
        updateMetadata(
            metadata = MediaMetadataCompat(builder.a)
        )
    }

    override fun onTaskRemoved(intent: Intent?) {
        hp6.b()
        super.onTaskRemoved(intent)
        /*
         * By stopping playback, we release the audio focus.
         */
        handleStop()
    }

    public fun stopForegroundIfNeeded() {
        // Clears the flag and stops the foreground state in one step, so only one of several stop
        // paths calls stopForeground. It also lets the next startForegroundServiceIfNeeded() start
        // again.
        if (isForeground.getAndSet(false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ex5.a(
                    this,
                    Service.STOP_FOREGROUND_REMOVE
                )
            } else {
                @Suppress("DEPRECATION")
                stopForeground(true)
            }
        }
    }

    override fun onDestroy() {
        hp6.b()
        // ON_STOP is dispatched before ON_DESTROY, so the lifecycle passes through the stopped
        // state first and lifecycle-bound coroutines are cancelled.
        lifecycleDispatcher.a(th3.ON_STOP)
        lifecycleDispatcher.a(th3.ON_DESTROY)
        logInCrashlytics(message = "DESTROYING AudioService")
        // Removed before the session is released, so an audio-end callback cannot arrive after the
        // session is gone.
        TtsService.removeAudioEndListener(audioEndListener)
        session.a.run {
            f.kill()
            val mediaSession = a
            // On API 27 the framework session's callback handler is cleared before release.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                try {
                    // Any reflection failure is only logged. The callback is still cleared and the
                    // session released below.
                    val declaredField: Field = mediaSession.javaClass.getDeclaredField("mCallback")
                    declaredField.isAccessible = true
                    val handler = declaredField.get(mediaSession) as Handler?
                    handler?.removeCallbacksAndMessages(null)
                } catch (e: Exception) {
                    Log.w(
                        /* tag = */
                        "MediaSessionCompat",
                        /* msg = */
                        "Exception happened while accessing MediaSession.mCallback.",
                        /* tr = */
                        e
                    )
                }
            }
            // The callback is cleared before release, so no callback reaches this service while
            // the session is being torn down.
            mediaSession.setCallback(null)
            b.l.set(null)
            mediaSession.release()
        }
        queueArticleAudioDisposable.dispose()
        notificationManager.release()
        super.onDestroy()
        hp6.b()
    }

    @Suppress("SameParameterValue")
    private fun updatePlaybackState(
        playbackState: Int = getCurrentPlaybackState(),
        currentAudioPositionMillis: Long = 0L,
        persistentState: Boolean = false
    ) {
        val nonNullSession = session
        // Speed is 1.0 only for playing, fast-forwarding and rewinding. Every other state reports
        // 0.0 so controllers do not advance the position.
        val playbackSpeed = if (playbackState == STATE_PLAYING ||
            playbackState == PlaybackStateCompat.STATE_FAST_FORWARDING ||
            playbackState == PlaybackStateCompat.STATE_REWINDING
        ) 1.0f else 0.0f
        val currentState = nonNullSession.b.C()
        val customActions = ArrayList<PlaybackStateCompat.CustomAction>()
        // Custom actions already on the session are copied over, so a state update never drops
        // them.
        val currentCustomActions = currentState.i
        if (currentCustomActions != null) {
            customActions.addAll(currentCustomActions)
        }
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val availableActions = getAvailableActions(playbackState)
        val extras = Bundle()
        // Every update writes the closed flag, so a state set without persistentState clears an
        // earlier true value.
        extras.putBoolean(KEY_STATE_CLOSED, persistentState)
        nonNullSession.c(
            PlaybackStateCompat(
                playbackState,
                currentAudioPositionMillis,
                currentState.c,
                playbackSpeed,
                availableActions,
                currentState.f,
                currentState.g,
                elapsedRealtime,
                customActions,
                currentState.j,
                extras
            )
        )
    }

    public fun updateMetadata(metadata: MediaMetadataCompat?) {
        val sessionImpl = session.a
        // The compat metadata is stored on the session implementation even when it is null.
        // Passing null clears the framework metadata as well.
        sessionImpl.i = metadata
        var metadataToDisplay: MediaMetadata? = null
        if (metadata != null) {
            // Builds the framework metadata once and caches it on the compat object.
            if (metadata.b == null) {
                // Converts the compat metadata to the framework type by a parcel round trip. The
                // result is cached in metadata.b, so later calls with the same object skip the
                // conversion.
                val parcel = Parcel.obtain()
                metadata.writeToParcel(parcel, 0)
                parcel.setDataPosition(0)
                metadata.b = MediaMetadata.CREATOR.createFromParcel(parcel)
                parcel.recycle()
            }
            metadataToDisplay = metadata.b
        }
        sessionImpl.a.setMetadata(metadataToDisplay)
    }

    private fun logInCrashlytics(message: String) {
        val core = fv1.a().a
        // The timestamp is relative to the value stored in core.d, not absolute wall time.
        val timestamp = System.currentTimeMillis() - core.d
        val controller = core.g
        controller.e.m(yy0(controller, timestamp, message))
    }

    private fun foregroundServiceType(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        } else {
            0
        }
    }

    public fun currentAudioPositionMillis(): Int {
        return try {
            TtsService.getCurrentAudioPosition()
        } catch (exception: Exception) {
            hp6.f()
            0
        }
    }

    public fun getCurrentPlaybackState(): Int {
        // With no session controller or state, 0 is returned and reported as "None".
        return session.b?.C()?.a ?: 0
    }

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

    private fun playNextItem(queueItemId: Long? = null): Boolean {
        // The skipping state is published before the next item is chosen and played.
        updatePlaybackState(playbackState = STATE_SKIPPING_TO_NEXT)
        return playItemIfPossible(
            itemToBePlayed = audioQueue.nextItem(queueItemId)
        )
    }

    public fun getAvailableActions(): Long {
        return getAvailableActions(getCurrentPlaybackState())
    }

    private fun getAvailableActions(playbackState: Int): Long {
        var availableActions = when {
            // The second branch can only be reached when isPlaying() is also true for
            // STATE_PAUSED. So a paused state drops PAUSE, and any other playing-like state drops
            // PLAY.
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
        if (!audioQueue.hasNext()) {
            // SKIP_TO_NEXT is cleared with a bit mask, so this holds whichever branch above
            // produced the set.
            availableActions = availableActions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT.inv()
        }
        val queueSize = audioQueue.items.size
        // A missing current item counts as queueId -1, so nextIndex is 0. Example: queueId 2 in a
        // queue of 3 gives nextIndex 3, and SKIP_TO_PREVIOUS is removed. An empty queue always
        // removes it.
        val nextIndex = (audioQueue.currentItem?.queueId ?: -1) + 1
        return if (queueSize <= 0 || nextIndex >= queueSize) {
            availableActions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS.inv()
        } else {
            availableActions
        }
    }

    private fun fetchDetailsForAudioAndPlayFromUri(mediaMetadata: MediaMetadataCompat) {
        val mediaDescription = Bundle(mediaMetadata.a).toAudioDescription()
        when (mediaDescription) {
            is ArticleAudioDescription -> {
                val articleAudioDetails = articleAudioDetailsProvider.getArticleAudioDetails(
                    mediaDescription.articleId,
                    mediaDescription.chapterIndex.toInt()
                )
                    .s(uq5.a)
                (wp1.d(autoDisposeScope).apply(articleAudioDetails) as ld4)
                    .d(ArticleAudioDetailsConsumer(mediaDescription, mediaMetadata, this))
            }

            else -> {
                stopForegroundIfNeeded()
            }
        }
    }

    public companion object {
        @JvmField
        public val PLAYBACK_ID: PlaybackIdCounter = PlaybackIdCounter()
        public const val AUDIO_QUEUE_ITEM_TEMP_ID_PREFIX: String = "QUEUE"

        public const val AUDIO_QUEUE_ITEM_DURATION_MILLIS: String = "DURATION_MILLIS_ID"

        public const val JUMP_TO_AUDIO_BEGINNING_THRESHOLD: Int = 5
        private const val MEDIA_BROWSER_ROOT_EMPTY: String = "_EMPTY_"
        private val TAG: String = "AudioService"

        public const val AUDIO_ITEM_JSON: String = "com.synenia.AUDIO_ITEM_JSON"
        public const val MEDIA_METADATA_FOR_AUDIO_TO_PLAY: String = "prenly_mediaMetadata"
        private const val PLAYBACK_ACTIONS_ALL: Long = 9015L

        public const val CUSTOM_ACTION_CLOSE: String = "media.action.CLOSE"
        public const val CUSTOM_ACTION_PLAY_ITEMS_BATCH: String = "media.action.PLAY_ALL_ITEMS"
        public const val CUSTOM_ACTION_PLAY_ITEMS_BATCH_ITEMS: String = "media.action.PLAY_ALL_ITEMS_ITEMS_KEY"

        public const val CUSTOM_ACTION_REMOVE_ALL_QUEUE_ITEMS: String = "media.action.REMOVE_ALL"

        public const val KEY_STATE_CLOSED: String = "state.CLOSED"
        private const val INTENT_ACTION_START_FOREGROUND: String = "intent.action.START_FOREGROUND"
    }
}
