/*
 * Builds session metadata from a queue item's description. It copies the id, title, subtitle, art
 * URI and media URI, and takes the duration and the audio item JSON from the description's extras.
 */
package unnamed

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import se.synenia.media.audio.service.AudioService

object MediaMetadataConverter {
    /** Null when the description has nothing to play. */
    fun toMetadata(description: MediaDescriptionCompat): MediaMetadataCompat? {
        // The media URI is held as non-null here, so it can be written as a string below.
        val mediaUri = description.mediaUri ?: return null
        // The extras may be null, so each read below goes through a safe call.
        val extras = description.extras
        // The title fills both the title key and the display title key. Missing extras give a
        // duration of 0 and a null audio item JSON.
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.mediaId)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, description.title?.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, description.title?.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, description.subtitle?.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, description.iconUri?.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaUri.toString())
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, extras?.getLong(AudioService.AUDIO_QUEUE_ITEM_DURATION_MILLIS) ?: 0L)
            .putString(AudioService.AUDIO_ITEM_JSON, extras?.getString(AudioService.AUDIO_ITEM_JSON))
            .build()
    }
}
