package unnamed

import se.synenia.media.audio.service.AudioService
import se.synenia.tts.TtsService

/** When an item ends the next one plays; after the last one the service stops. */
class AudioEndListener(private val service: AudioService) : TtsService.AudioEndListener {
    /**
     * When playNextItem answers false, there is no next item, so the service stops.
     */
    override fun onAudioEnd() {
        if (!service.playNextItem()) service.handleStop()
    }
}
