package unnamed

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.reactivex.functions.Function3
import se.synenia.tts.TtsService

/** Joins the session's latest playback state, queue and metadata into one update. */
object PlayerUpdateCombiner {

    class Playback(val status: PlaybackStatus, val canSkipToPrevious: Boolean, val canSkipToNext: Boolean)

    /** The item in the metadata, if any, and its duration in milliseconds: the engine's when the metadata has none. */
    class Current(val duration: Long, val item: AudioItem?)

    class Update(val playback: Playback, val queue: List<MediaSessionCompat.QueueItem>, val current: Current)

    /**
     * Skip flags are bits in state.actions: with only ACTION_SKIP_TO_NEXT set, canSkipToPrevious
     * is false and canSkipToNext true. A duration of 0 or less, as from missing metadata, falls
     * back to the engine's.
     */
    @JvmField
    val instance = Function3<PlaybackStateCompat, List<MediaSessionCompat.QueueItem>, MediaMetadataCompat, Update> { state, queue, metadata ->
        Update(
            Playback(
                PlaybackStatus.of(state),
                state.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L,
                state.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L
            ),
            queue,
            Current(
                metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION).takeIf { it > 0 } ?: TtsService.getAudioDuration().toLong(),
                metadata.bundle.toAudioDescription()
            )
        )
    }
}
