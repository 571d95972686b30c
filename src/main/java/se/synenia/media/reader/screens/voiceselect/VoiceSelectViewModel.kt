/*
 * Combines the speech engine's voice names with the selected voice name into display rows. Nothing
 * is emitted until the engine initializes successfully and delivers its names. selectVoice stores
 * the choice and re-emits the rows with that voice checked. The engine is shut down when the view
 * model is cleared.
 */
package se.synenia.media.reader.screens.voiceselect

import android.app.Application
import android.speech.tts.TextToSpeech
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceDisplayObject
import se.synenia.media.reader.screens.voiceselect.adapter.model.VoiceSelectDisplayObject
import se.synenia.media.reader.utils.Preferences

/** The speech engine's voices, sorted by name, with the one stored in the preferences selected. */
class VoiceSelectViewModel(application: Application) : AndroidViewModel(application) {
    private val voiceNames = BehaviorSubject.create<List<String>>()
    /**
     * Seeded from the preferences, so the first rows already mark the stored voice.
     */
    private val selectedVoice = BehaviorSubject.createDefault(Preferences.getTtsVoice() ?: "")

    private val textToSpeech: TextToSpeech = TextToSpeech(application) { status ->
        if (status == TextToSpeech.SUCCESS) voiceNames.onNext(engineVoiceNames())
    }

    /** Each subscriber gets a list of its own, which it may change. */
    @JvmField
    val voiceStream: Observable<List<VoiceSelectDisplayObject>> =
        Observable.combineLatest(voiceNames, selectedVoice) { names, selected ->
            names.mapTo(ArrayList<VoiceSelectDisplayObject>()) { VoiceDisplayObject(it, it == selected) }
        }

    fun selectVoice(voice: String) {
        Preferences.setTtsVoice(voice)
        // Stored before it is emitted, so a later view model starts from this choice.
        selectedVoice.onNext(voice)
    }

    /**
     * A null voice set becomes an empty list, so the screen shows no voices instead of failing.
     */
    private fun engineVoiceNames(): List<String> = textToSpeech.voices.orEmpty().map { it.name }.sorted()

    override fun onCleared() {
        textToSpeech.shutdown()
    }
}
