package unnamed

import android.graphics.Bitmap

/**
 * Any load failure reaches onLoaded as null, so callers must handle a missing image.
 */
interface ExternalAudioDetailsProvider {
    /** Loads the image at [url] on the calling thread; null when it cannot be loaded. */
    fun fetchThumbnail(url: String, onLoaded: (Bitmap?) -> Unit)
}
