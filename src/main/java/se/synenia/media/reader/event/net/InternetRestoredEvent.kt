package se.synenia.media.reader.event.net

import se.synenia.media.reader.thread.EventBus

/** Posted when the content server can be reached again. */
class InternetRestoredEvent {
    /**
     * Each post() sends a new event on the default EventBus.
     */
    companion object {
        @JvmStatic
        fun post() = EventBus.getDefault().post(InternetRestoredEvent())
    }
}
