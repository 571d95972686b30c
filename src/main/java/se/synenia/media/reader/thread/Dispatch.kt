package se.synenia.media.reader.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Runs work off the main thread (bg) or on it (main). */
class Dispatch {
    /**
     * An unbounded pool: each bg job starts at once, on a new thread when none is idle.
     */
    private val background = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun bg(job: Runnable) {
        background.execute(job)
    }

    fun main(job: Runnable) {
        // The job is always queued, even when main() is called from the main thread.
        mainHandler.post(job)
    }

    companion object {
        @JvmField
        val async = Dispatch()
    }
}
