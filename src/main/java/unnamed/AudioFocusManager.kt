/*
 * Holds the system AudioManager, the media and speech attributes, a slot for a focus request and
 * the focus-change listener the service uses.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import java.util.concurrent.atomic.AtomicReference

/** Audio focus for the service: playback pauses when another app takes the focus. */
class AudioFocusManager(context: Context, controller: MediaControllerCompat) {
    val currentRequest = AtomicReference<AudioFocusRequestCompat?>()
    val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val audioAttributes: AudioAttributesCompat = AudioAttributesCompat.Builder()
        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
        .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
        .build()
    /**
     * Any change other than a full gain, including transient and duck losses, pauses playback
     * through the session's transport controls rather than through the player directly.
     */
    val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        if (focusChange != AudioManager.AUDIOFOCUS_GAIN) controller.transportControls.pause()
    }

    /**
     * Abandoning takes the request object that was granted, which is why the caller passes it in.
     */
    fun abandonFocus(request: AudioFocusRequestCompat) {
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, request)
    }
}
