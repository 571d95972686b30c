/*
 * Bridges the media session to Rx. Once the browser connects, a controller is created, and its
 * callback pushes playback state, queue and metadata into three PublishSubjects that are exposed
 * as Observables. PublishSubjects do not replay, so subscribers see only later changes; the
 * connect step pushes the session's current values once. Whoever holds mediaBrowser must connect
 * it, and until onConnected runs, mediaController is null and play() sends nothing.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import se.synenia.media.audio.service.AudioService

/**
 * The app's connection to [AudioService]: a media browser that, once connected, controls the
 * service's session and reports its playback state, queue and metadata.
 */
class AudioServiceConnection(private val context: Context) {
    private val status = PublishSubject.create<PlaybackStateCompat>()
    private val queue = PublishSubject.create<List<MediaSessionCompat.QueueItem>>()
    private val metadata = PublishSubject.create<MediaMetadataCompat>()

    val statusUpdates: Observable<PlaybackStateCompat> = status
    val queueUpdates: Observable<List<MediaSessionCompat.QueueItem>> = queue
    val metadataUpdates: Observable<MediaMetadataCompat> = metadata

    var mediaController: MediaControllerCompat? = null
        private set

    /**
     * Null inputs become empty values: a missing queue becomes an empty list and missing metadata
     * an empty MediaMetadataCompat. A null playback state is dropped.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            state?.let(status::onNext)
        }

        override fun onQueueChanged(items: List<MediaSessionCompat.QueueItem>?) {
            queue.onNext(items ?: emptyList())
        }

        override fun onMetadataChanged(data: MediaMetadataCompat?) {
            metadata.onNext(data ?: MediaMetadataCompat.Builder().build())
        }
    }

    /**
     * Binds to AudioService by component name, with no root hints.
     */
    val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(
        context,
        ComponentName(context, AudioService::class.java),
        object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                // The session token is available only after the connection succeeds, which is why
                // the controller is built here.
                val controller = MediaControllerCompat(context, mediaBrowser.sessionToken)
                mediaController = controller
                controller.registerCallback(controllerCallback)
                // What the session holds now, so the streams start from the current state.
                controllerCallback.onPlaybackStateChanged(controller.playbackState ?: PlaybackStateCompat.Builder().build())
                controllerCallback.onQueueChanged(controller.queue)
                controllerCallback.onMetadataChanged(controller.metadata)
            }

            // The controller is dropped on suspension, so play() sends nothing until the next
            // onConnected.
            override fun onConnectionSuspended() {
                mediaController?.unregisterCallback(controllerCallback)
                mediaController = null
            }
        },
        null
    )

    /** Plays [audioItem] now, in place of what is playing. */
    fun play(audioItem: AudioItem) {
        val description = audioItem.toMediaDescription()
        // The media id goes as the command, with the metadata derived from the description in the
        // extras, so the service receives the item's JSON along with its id; with no controller,
        // nothing is sent.
        mediaController?.transportControls?.playFromMediaId(
            description.mediaId,
            Bundle().apply { putParcelable(AudioService.MEDIA_METADATA_FOR_AUDIO_TO_PLAY, MediaMetadataConverter.toMetadata(description)) }
        )
    }
}
