/*
 * Drives the voice picker under Robolectric. Voices are registered on the shadow text-to-speech
 * engine before the activity starts. The engine's init callback is then fired by hand, and the
 * list is laid out so its rows can be read and clicked. The chosen row must end up in Preferences,
 * and the recreated activity must hold just one fragment.
 */
package se.synenia.media.reader.screens.voiceselect

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import se.synenia.media.reader.R
import se.synenia.media.reader.utils.Preferences

@RunWith(RobolectricTestRunner::class)
class VoiceSelectActivityTest {

    @Test
    fun listsTheEnginesVoicesAndStoresTheChosenOne() {
        for (name in listOf("sv-se-x-lfs", "en-gb-x-rjs")) {
            // Voices go in before setup, so the engine the activity creates already reports them.
            // Both use Locale.ROOT, so only their names tell them apart.
            ShadowTextToSpeech.addVoice(Voice(name, Locale.ROOT, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        }
        val controller = Robolectric.buildActivity(VoiceSelectActivity::class.java).setup()
        val activity = controller.get()
        // The shadow engine never calls back on its own, so SUCCESS is delivered here. The idle
        // that follows runs whatever the activity posted in response.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowLooper.idleMainLooper()

        val list = activity.requireViewById<RecyclerView>(R.id.voice_list)
        // Without measure and layout the RecyclerView has no child views, and childCount would be
        // zero.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val rows = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // Row 0 is a heading string. The two voices follow in an order other than the one they
        // were added in.
        assertEquals(listOf(activity.getString(R.string.choose_which_voice_to_use_for_speech_synthesis), "en-gb-x-rjs", "sv-se-x-lfs"), rows)

        // Index 2 is sv-se-x-lfs, because the heading takes index 0.
        list.getChildAt(2).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("sv-se-x-lfs", Preferences.getTtsVoice())

        // Recreated (a rotation): the restored list is the only one.
        controller.recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.size)
    }
}
