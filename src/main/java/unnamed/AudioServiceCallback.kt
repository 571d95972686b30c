/*
 * Turns media session transport and queue commands into actions on an AudioService, but only when
 * type is 1. Playback itself is driven through static TtsService calls to resume, pause and seek,
 * each followed by updatePlaybackState with the new position. Queue commands take the audioQueue's
 * queue list, change it in place and hand it back through refresh(queue, true), giving each new
 * entry a fresh id from idCounter. Play, pause and seek first test a bit in getAvailableActions
 * and log a warning when it is missing.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import androidx.core.math.MathUtils
import androidx.core.os.BundleCompat
import se.synenia.media.audio.service.AudioService
import se.synenia.media.reader.base.service.MediaButtonAnnouncer
import se.synenia.tts.TtsService

/**
 * Every type 1 branch casts target to AudioService, so for type 1 a target of any other class
 * throws ClassCastException. For any other type every override does nothing, except
 * onMediaButtonEvent, which falls through to the base class.
 */
class AudioServiceCallback(val target: Any, val type: Int) : SessionCallback() {

    override fun onPlay() {
        when (type) {
            1 -> {
                val shield = target as AudioService
                val session = shield.session
                // The controller's state is read before anything changes, so restoreState can fall
                // back to it.
                val state = session.controller.getPlaybackState().state
                // When bit 4 is missing a warning is logged, yet control still reaches
                // restoreState below. Only a position above zero takes the resume path and returns
                // early.
                if ((shield.getAvailableActions() and 4L) != 4L) {
                    ErrorLogger.logWarning()
                } else if (shield.currentAudioPositionMillis() > 0) {
                    TtsService.resumePlayback()
                    shield.updatePlaybackState(3, shield.currentAudioPositionMillis().toLong())
                    return
                }
                restoreState(state)
            }
        }
    }

    override fun onStop() {
        when (type) {
            1 -> {
                (target as AudioService).handleStop()
            }
        }
    }

    override fun onSkipToNext() {
        when (type) {
            1 -> {
                val shield = target as AudioService
                // State 10 is published before the queue picks the item, so it is set even when
                // playItemIfPossible gets nothing to play.
                shield.updatePlaybackState(10)
                val que = shield.audioQueue
                shield.playItemIfPossible(que.nextItem(null))
            }
        }
    }

    override fun onSkipToPrevious() {
        when (type) {
            1 -> {
                val shield = target as AudioService
                // Integer division: 5999 ms gives 5, so playback steps back an entry. 6000 ms
                // gives 6, which restarts the current item at 0.
                val seconds = shield.currentAudioPositionMillis() / 1000
                if (seconds > 5) {
                    TtsService.seekTo(0)
                    shield.updatePlaybackState(currentAudioPositionMillis = 0L)
                } else {
                    shield.updatePlaybackState(9)
                    val que = shield.audioQueue
                    var previousItem: QueueItem? = null
                    val currentTrack = que.currentItem
                    if (currentTrack != null) {
                        val currentIndex = currentTrack.queueId
                        // The chosen entry is at currentItem.queueId - 1; at the head of the queue,
                        // or outside it (-1), there is none.
                        if (currentIndex > 0) {
                            val previousIndex = currentIndex - 1
                            val metadata = que.metadataAt(previousIndex)
                            if (metadata != null) {
                                previousItem = QueueItem(metadata, previousIndex)
                            }
                        }
                    }
                    // With no earlier entry, playItemIfPossible receives null, and state 3 is
                    // published again in place of the 9 set above.
                    shield.playItemIfPossible(previousItem)
                    if (previousItem == null) {
                        shield.updatePlaybackState(3)
                    }
                }
            }
        }
    }

    override fun onSkipToQueueItem(id: Long) {
        when (type) {
            1 -> {
                val shield = target as AudioService
                shield.updatePlaybackState(11)
                val que = shield.audioQueue
                // Works like onSkipToNext, except that the requested queue id is passed to
                // nextItem instead of null.
                shield.playItemIfPossible(que.nextItem(id))
            }
        }
    }

    override fun onSeekTo(pos: Long) {
        when (type) {
            1 -> {
                val shield = target as AudioService
                // 0x100 == ACTION_SEEK_TO
                if ((shield.getAvailableActions() and 0x100L) == 0x100L) {
                    val duration = TtsService.getAudioDuration()
                    val position: Int
                    // A negative pos is shifted by 4611686018427387904 and added to the current
                    // position. Example: current 10000 and pos -4611686018427386904 give an offset
                    // of 3000 and a target of 13000.
                    if (pos < 0L) {
                        val current = shield.currentAudioPositionMillis()
                        position = current + (pos - -4611686018427387904L).toInt()
                    } else {
                        position = pos.toInt()
                    }
                    // The target is clamped to 0..duration. With a duration of 12000, the example
                    // above seeks to 12000, and that is also the position published.
                    val dest = MathUtils.clamp(position, 0, duration)
                    TtsService.seekTo(dest)
                    shield.updatePlaybackState(currentAudioPositionMillis = dest.toLong())
                } else {
                    ErrorLogger.logWarning()
                }
            }
        }
    }

    override fun onPause() {
        when (type) {
            1 -> {
                val shield = target as AudioService
                // Pausing needs bit 2 in the available actions; otherwise only a warning is logged
                // and playback continues.
                if ((shield.getAvailableActions() and 2L) != 2L) {
                    ErrorLogger.logWarning()
                } else {
                    TtsService.pausePlayback()
                    shield.updatePlaybackState(2, shield.currentAudioPositionMillis().toLong())
                }
            }
        }
    }

    override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
        when (type) {
            // Type 1 accepts this call and ignores it.
            1 -> Unit
        }
    }

    override fun onPlayFromBundle(extras: Bundle?) {
        when (type) {
            1 -> {
                if (extras != null) {
                    // Null extras and a missing metadata entry both end in an error log with
                    // nothing played. Found metadata plays as an entry outside the queue (-1).
                    val triggeredMetadata = BundleCompat.getParcelable(
                        extras, "prenly_mediaMetadata", MediaMetadataCompat::class.java
                    ) as MediaMetadataCompat?
                    if (triggeredMetadata == null) {
                        ErrorLogger.logError()
                    } else {
                        (target as AudioService).playItemIfPossible(QueueItem(triggeredMetadata, -1))
                    }
                } else {
                    ErrorLogger.logError()
                }
            }
        }
    }

    override fun onCustomAction(action: String?, extras: Bundle?) {
        when (type) {
            1 -> {
                when (action) {
                    "media.action.CLOSE" -> {
                        (target as AudioService).handleStop(true)
                        return
                    }
                    "media.action.PLAY_ALL_ITEMS" -> {
                        if (extras != null) {
                            // From SDK 34 the typed BundleCompat lookup is used; older versions
                            // use the untyped Bundle call under the same key.
                            val items: ArrayList<MediaDescriptionCompat>? = if (Build.VERSION.SDK_INT >= 34) {
                                BundleCompat.getParcelableArrayList(
                                    extras, "media.action.PLAY_ALL_ITEMS_ITEMS_KEY", MediaDescriptionCompat::class.java
                                )
                            } else {
                                extras.getParcelableArrayList("media.action.PLAY_ALL_ITEMS_ITEMS_KEY")
                            }

                            if (items != null) {
                                val service = target as AudioService
                                // Only the first description is converted. If toMetadata returns
                                // null nothing starts now, but the queue step below still runs.
                                val metadata = MediaMetadataConverter.toMetadata(items.first())

                                // Play the first item immediately.
                                if (metadata != null) {
                                    service.playItemIfPossible(QueueItem(metadata, -1))
                                }
                                // Then add the items to the front of the queue.
                                if (items.size > 1) {
                                    val que = service.audioQueue
                                    val queueItems = items.toList()
                                    val queue = que.queue
                                    // All items, including the one just played, are inserted at
                                    // index 0 in their original order. Each one takes the next
                                    // idCounter value, so ids keep rising across calls.
                                    queue.addAll(0, queueItems.map { description: MediaDescriptionCompat ->
                                        MediaSessionCompat.QueueItem(description, que.idCounter.incrementAndGet())
                                    })
                                    que.refresh(queue, true)
                                }
                            }
                        } else {
                            ErrorLogger.logError()
                        }
                        return
                    }
                    "media.action.REMOVE_ALL" -> {
                        val que = (target as AudioService).audioQueue
                        val queue = que.queue
                        // Every entry is dropped, and refresh then publishes the empty list.
                        queue.clear()
                        que.refresh(queue, true)
                        return
                    }
                }

                // Only actions not matched above, null included, reach this warning, because each
                // handled action returns first.
                ErrorLogger.logWarning()
            }
        }
    }

    override fun onRemoveQueueItem(description: MediaDescriptionCompat?) {
        when (type) {
            1 -> {
                if (description != null) {
                    val que = (target as AudioService).audioQueue
                    val queue = que.queue
                    // Every entry whose mediaId equals the given one is removed, so duplicates all
                    // go. A null description changes nothing, and refresh is skipped.
                    queue.removeIf { item: MediaSessionCompat.QueueItem ->
                        item.description.mediaId == description.mediaId
                    }
                    que.refresh(queue, true)
                }
            }
        }
    }

    override fun onMediaButtonEvent(intent: Intent?): Boolean {
        when (type) {
            1 -> {
                val handled: Boolean
                // While playing, the base class handles the button as usual.
                if ((target as AudioService).getCurrentPlaybackState().isPlaying()) {
                    handled = super.onMediaButtonEvent(intent)
                } else {
                    // Outside the active states a media button press is consumed and only announced on release
                    if (intent != null && "android.intent.action.MEDIA_BUTTON" == intent.action) {
                        val keyEvent = intent.getParcelableExtra<KeyEvent>("android.intent.extra.KEY_EVENT")
                        if (keyEvent != null) {
                            if (keyEvent.action == 1) {
                                MediaButtonAnnouncer.announceEvent()
                            }
                            return true
                        }
                    }
                    // An intent that is not a media button action, or that carries no key event,
                    // is reported as unhandled.
                    handled = false
                }
                return handled
            }
            else -> return super.onMediaButtonEvent(intent)
        }
    }

    override fun onAddQueueItem(description: MediaDescriptionCompat?) {
        when (type) {
            1 -> {
                if (description != null) {
                    val que = (target as AudioService).audioQueue
                    val queue = que.queue
                    // New entries go to the end of the queue, with an id one above the last one
                    // handed out.
                    queue.add(MediaSessionCompat.QueueItem(description, que.idCounter.incrementAndGet()))
                    que.refresh(queue, true)
                }
            }
        }
    }

    /**
     * Only states 1, 2 and 7 are restored. State 6 is published first, and if the current item
     * cannot be played, an error is logged and the earlier state is put back, e.g. 2, then 6, then
     * 2 again.
     */
    fun restoreState(state: Int) {
        if (state != 1 && state != 2 && state != 7) {
            ErrorLogger.logWarning()
        } else {
            val service = target as AudioService
            service.updatePlaybackState(6)
            val que = service.audioQueue
            if (!service.playItemIfPossible(que.currentItem)) {
                ErrorLogger.logError()
                service.updatePlaybackState(state)
            }
        }
    }
}
