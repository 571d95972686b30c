package se.synenia.media.reader.utils

import androidx.lifecycle.Observer

/** Hands each one-time event's content to [onEvent] once. */
class EventObserver<T>(private val onEvent: (T) -> Any?) : Observer<UiOneTimeEvent<T>> {
    override fun onChanged(value: UiOneTimeEvent<T>) {
        // A handled event delivered again is ignored; onEvent's result is dropped.
        value.getContentIfNotHandled()?.let { onEvent(it) }
    }
}
