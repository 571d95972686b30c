package se.synenia.media.reader.utils

/** An event for the UI that is handled once, even when LiveData hands it out again. */
open class UiOneTimeEvent<T>(private val content: T) {
    /**
     * Set on the first read and never reset.
     */
    private var handled = false

    /** The content the first time, null after that. */
    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}
