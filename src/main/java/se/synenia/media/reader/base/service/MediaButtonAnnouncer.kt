package se.synenia.media.reader.base.service

import io.reactivex.subjects.PublishSubject

/** Media button presses that arrive while nothing plays, for the app to act on. */
object MediaButtonAnnouncer {
    /**
     * A plain static field for Java callers.
     */
    @JvmField
    val events: PublishSubject<Unit> = PublishSubject.create()

    fun announceEvent() {
        // No replay: with no subscriber the press is lost.
        events.onNext(Unit)
    }
}
