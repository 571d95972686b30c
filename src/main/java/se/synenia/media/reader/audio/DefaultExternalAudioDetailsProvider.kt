/*
 * Fetches artwork for outside audio by URL and hands the decoded bitmap, or null, to the callback.
 */
package se.synenia.media.reader.audio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import unnamed.ErrorLogger
import unnamed.ExternalAudioDetailsProvider

/** Artwork of audio from outside the app's content (podcasts, web pages). */
class DefaultExternalAudioDetailsProvider(context: Context) : ExternalAudioDetailsProvider {
    override fun fetchThumbnail(url: String, onLoaded: (Bitmap?) -> Unit) {
        // Downloads and decodes on the calling thread before calling back. Failures are logged and
        // reported as null, as is data that decodes to no image.
        onLoaded(runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.onFailure(ErrorLogger::logError).getOrNull())
    }
}
