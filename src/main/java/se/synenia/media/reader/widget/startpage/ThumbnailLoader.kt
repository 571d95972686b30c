package se.synenia.media.reader.widget.startpage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import java.util.concurrent.Executors
import se.synenia.media.reader.utils.PrenlyMediaUtils
import se.synenia.prenly.domain.model.Media
import unnamed.ErrorLogger

/**
 * Fetches start-page images (issue covers, banners) on a background thread. The callback runs on
 * that thread, with null when the image could not be had.
 */
object ThumbnailLoader {
    /**
     * At most two images load at once and the rest wait in the queue. The pool is never shut down.
     */
    private val executor = Executors.newFixedThreadPool(2)

    fun mediaUrl(titleId: Int, media: Media): String = PrenlyMediaUtils.getPrenlyMediaBaseUrl(titleId) + media.id

    fun load(url: String, onLoaded: (Bitmap?) -> Unit) {
        executor.execute {
            val bitmap = try {
                // The stream is closed after decoding, even on failure. Data that is not an image
                // decodes to null.
                URL(url).openStream().use(BitmapFactory::decodeStream)
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                null
            }
            // This runs on the pool thread, so a caller that touches views must post to the main
            // thread.
            onLoaded(bitmap)
        }
    }
}
