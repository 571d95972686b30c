package unnamed

import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.reactivex.functions.BiConsumer
import se.synenia.media.audio.service.AudioService
import se.synenia.prenly.domain.model.ArticleAudio

/**
 * Plays an article's audio once its details arrive, unless other playback or a stop came first.
 * A failed request leaves the session in the error state.
 */
class ArticleAudioDetailsConsumer(
    private val mediaMetadata: MediaMetadataCompat,
    private val service: AudioService,
) : BiConsumer<ArticleAudio?, Throwable?> {
    init {
        // Registering as pending on construction lets a newer request or a stop replace this one
        // before the details arrive.
        service.audioQueue.pending = this
    }

    override fun accept(details: ArticleAudio?, error: Throwable?) {
        // Identity check: a superseded callback does nothing, and does not even log its error.
        if (service.audioQueue.pending !== this) return
        service.audioQueue.cancelPending()
        if (details != null) {
            // Audio from the details always starts at position 0.
            service.playFromUri(Uri.parse(details.audioUrl), 0.0f, mediaMetadata)
        } else {
            ErrorLogger.logError(error)
            service.updatePlaybackState(PlaybackStateCompat.STATE_ERROR)
            service.stopForegroundIfNeeded()
        }
    }
}
