package unnamed

import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat

/** Playing from a media id hands the extras, which carry the item's metadata, to [onPlayFromBundle]. */
abstract class SessionCallback : MediaSessionCompat.Callback() {
    /**
     * The media id is dropped: only the extras, possibly null, reach onPlayFromBundle.
     */
    override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) = onPlayFromBundle(extras)

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun onPlayFromBundle(extras: Bundle?) = Unit
}
