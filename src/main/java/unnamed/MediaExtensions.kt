package unnamed

import android.net.Uri
import android.support.v4.media.session.PlaybackStateCompat

/**
 * A null string gives a null Uri instead of throwing.
 */
fun String?.toUri(): Uri? = this?.let(Uri::parse)

/** True for every state in which the session holds playback, paused included. */
fun Int.isPlaying(): Boolean =
    this != PlaybackStateCompat.STATE_NONE && this != PlaybackStateCompat.STATE_STOPPED &&
            this != PlaybackStateCompat.STATE_ERROR
