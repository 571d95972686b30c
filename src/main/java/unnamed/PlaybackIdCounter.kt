package unnamed

import java.util.concurrent.atomic.AtomicInteger

/** Numbers the plays handed to the engine. */
class PlaybackIdCounter {
    val prefix: String = "playback-"
    private val counter = AtomicInteger()

    /**
     * Atomic, so concurrent callers get distinct numbers; the first is 1.
     */
    fun incrementAndGet(): Int = counter.incrementAndGet()
}
