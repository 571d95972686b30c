package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The repository's background threads: requestExecutor runs queued requests one at a time,
 * immediateExecutor starts each task at once. Both are ThreadPoolExecutors.
 */
class RequestExecutors private constructor() {
    val immediateExecutor: Executor = Executors.newCachedThreadPool()
    /**
     * One thread, so queued requests run in submission order and never overlap.
     */
    val requestExecutor: Executor = Executors.newFixedThreadPool(1)

    companion object {
        // lazy is synchronized by default, so all callers share one pair.
        private val executors by lazy { RequestExecutors() }

        @JvmStatic
        fun getInstance(): RequestExecutors = executors
    }
}
