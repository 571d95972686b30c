/*
 * Plays one audio item at a time. play() first tears down whatever was playing and then takes one
 * of two paths. It either reads the URI's text into memory and speaks it from a character offset,
 * or prepares a MediaPlayer asynchronously and starts it at a millisecond offset. The prepared
 * flag and a non-null text tell which path is active, and each control and position query branches
 * on them. playWhenReady keeps the caller's latest play or pause wish, so a pause that arrives
 * before the player is prepared stops it from starting. An item's end reaches the registered
 * listeners through MediaPlayer completion or through the utterance's onDone.
 */
package se.synenia.tts

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.concurrent.CopyOnWriteArrayList
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.utils.PrenlyMediaUtils

/**
 * The audio engine: plays a URI on a MediaPlayer, or reads the text the URI holds aloud with
 * TextToSpeech. Positions and durations are milliseconds for played audio and characters for text
 * read aloud.
 */
object TtsService {

    fun interface AudioEndListener {
        fun onAudioEnd()
    }

    /**
     * Copy-on-write, so a listener may be added or removed while a forEach over the list is
     * delivering an end event; that loop runs over a snapshot.
     */
    private val endListeners = CopyOnWriteArrayList<AudioEndListener>()
    private var player: MediaPlayer? = null
    /**
     * True only from the player's prepared callback until the next stopAudioOnly. MediaPlayer
     * rejects pause, start, seek and position calls before preparation, so every player call is
     * guarded by this flag.
     */
    private var prepared = false
    /**
     * The caller's latest play or pause wish. The prepared callback reads it to decide whether to
     * start, and seekTo reads it to decide whether to speak again.
     */
    private var playWhenReady = false
    private var textToSpeech: TextToSpeech? = null
    /**
     * Id of the utterance in progress, set only in text mode; engine callbacks that carry any
     * other id are ignored.
     */
    private var utteranceId = ""
    /**
     * The whole text being read aloud; a non-null value means text mode is active.
     */
    private var text: String? = null
    /**
     * Character offset in text where the current utterance began. Range callbacks are relative to
     * the spoken substring, so this offset is added back to them.
     */
    private var speakFrom = 0
    /**
     * Absolute character position. It is volatile because onRangeStart writes it on the engine's
     * thread while getCurrentAudioPosition reads it on another thread.
     */
    @Volatile private var textPosition = 0

    /**
     * startPositionMillis is milliseconds for played audio. In text mode it is truncated and used
     * as a character offset instead.
     */
    fun play(id: String, uri: Uri, startPositionMillis: Float, readAloud: Boolean) {
        // Releases the old player and stops speech first, so two items never overlap and prepared,
        // text and textPosition start out cleared.
        stopAudioOnly()
        val context = SyneniaReaderApplication.context
        playWhenReady = true
        if (readAloud) {
            utteranceId = id
            // Reads the whole resource into memory; if the resolver returns no stream, the !!
            // throws a NullPointerException here.
            text = context.contentResolver.openInputStream(uri)!!.use(PrenlyMediaUtils::readString)
            // For example, 1500.7f becomes character 1500; speak() later clamps it to the text's
            // length.
            textPosition = startPositionMillis.toInt()
            speak()
            return
        }
        // The player starts idle and is prepared in the background. Until onPrepared fires,
        // prepared stays false, and pause, resume and seek change only playWhenReady.
        player = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
            )
            setDataSource(context, uri)
            setOnPreparedListener { mediaPlayer ->
                prepared = true
                // The seek runs even when a pause arrived meanwhile, so a later resume starts at
                // the requested offset.
                mediaPlayer.seekTo(startPositionMillis.toInt())
                if (playWhenReady) mediaPlayer.start()
            }
            // An error that is not handled ends the audio through this listener as well.
            setOnCompletionListener { endListeners.forEach { it.onAudioEnd() } }
            prepareAsync()
        }
    }

    /**
     * In text mode TextToSpeech has no pause, so speech is stopped instead. textPosition, kept
     * current by onRangeStart, is where resume picks up.
     */
    fun pausePlayback() {
        playWhenReady = false
        if (prepared) player?.pause()
        if (text != null) textToSpeech?.stop()
    }

    /**
     * In text mode the remaining text is spoken again as a new utterance, starting at
     * textPosition.
     */
    fun resumePlayback() {
        playWhenReady = true
        if (prepared) player?.start()
        if (text != null) speak()
    }

    /**
     * position is milliseconds for the player and a character index for text. A seek in text mode
     * while paused only moves textPosition for the next speak.
     */
    fun seekTo(position: Int) {
        if (prepared) player?.seekTo(position)
        if (text != null) {
            textPosition = position
            if (playWhenReady) speak()
        }
    }

    /**
     * Milliseconds from the player once it is prepared, otherwise the character position. That is
     * 0 while a player is still preparing, because play() reset it.
     */
    fun getCurrentAudioPosition(): Int =
        if (prepared) player!!.currentPosition else textPosition

    /**
     * The player's duration in milliseconds, the text's length in characters, or 0 when neither is
     * ready; for example, a 1200-character text reports 1200.
     */
    fun getAudioDuration(): Int =
        if (prepared) player!!.duration else text?.length ?: 0

    /** Stops and drops the current audio; the listeners stay registered. */
    fun stopAudioOnly() {
        // The player is released and a fresh one is built on each play(), while the TextToSpeech
        // engine is only stopped and kept for reuse.
        player?.release()
        player = null
        prepared = false
        text = null
        textPosition = 0
        textToSpeech?.stop()
    }

    fun addAudioEndListener(listener: AudioEndListener) {
        endListeners.add(listener)
    }

    fun removeAudioEndListener(listener: AudioEndListener) {
        endListeners.remove(listener)
    }

    /**
     * Speaks text from textPosition. On first use it only creates the engine and returns; the init
     * callback calls speak() again once the status is SUCCESS, and on failure nothing is spoken.
     */
    private fun speak() {
        val tts = textToSpeech
        if (tts == null) {
            // The engine starts asynchronously; the text is spoken once it is ready.
            textToSpeech = TextToSpeech(SyneniaReaderApplication.context) { status ->
                if (status == TextToSpeech.SUCCESS) speak()
            }.apply { setOnUtteranceProgressListener(progressListener) }
            return
        }
        // Returns without speaking when the text was cleared, for example by stopAudioOnly while
        // the engine was starting.
        val current = text ?: return
        // Keeps the offset inside the text: with 100 characters, 250 becomes 100 and an empty
        // substring is spoken, while -5 becomes 0.
        speakFrom = textPosition.coerceIn(0, current.length)
        // QUEUE_FLUSH drops whatever the engine still had queued, so a seek or resume replaces the
        // old utterance rather than following it.
        tts.speak(current.substring(speakFrom), TextToSpeech.QUEUE_FLUSH, null, utteranceId)
    }

    /**
     * The engine calls these on its own thread; only range and done events have an effect.
     */
    private val progressListener = object : UtteranceProgressListener() {
        override fun onStart(id: String) = Unit

        // start is relative to the spoken substring: when speaking from 500, a range starting at
        // 20 sets textPosition to 520.
        override fun onRangeStart(id: String, start: Int, end: Int, frame: Int) {
            if (id == utteranceId) textPosition = speakFrom + start
        }

        override fun onDone(id: String) {
            // Progress arrives on the engine's thread; the listeners are called on the main thread.
            if (id == utteranceId) Handler(Looper.getMainLooper()).post { endListeners.forEach { it.onAudioEnd() } }
        }

        @Deprecated("Deprecated in Java")
        override fun onError(id: String) = Unit
    }
}
