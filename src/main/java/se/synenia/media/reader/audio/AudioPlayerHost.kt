package se.synenia.media.reader.audio

/** A screen that hosts the audio player and can slide it in and out. */
interface AudioPlayerHost {
    fun showAudioPlayer()

    fun hideAudioPlayer()
}
