package unnamed

import kotlin.coroutines.coroutineContext

class CatchingFlow<T>(
    upstream: UpstreamFlow<T>,
    val exceptionHandler: suspend (ValueCollector<T>, Throwable?) -> Unit
) : ValueFlow<T> {
    val upstream: ValueFlow<T> = upstream

    override suspend fun collect(collector: ValueCollector<T>) {
        try {
            upstream.collect(collector)
        } catch (e: Throwable) {
            // The handler sees the failure first, then it is rethrown
            MediaMetadataConverter.invokeSafely(ErrorCollector(e), exceptionHandler, e)
            throw e
        }

        val collectCompletion = ExceptionTransparentCollector(collector, coroutineContext)
        try {
            // On normal completion the handler runs with a null cause; the wrapper is released
            // even if the handler throws.
            exceptionHandler(collectCompletion, null)
        } finally {
            collectCompletion.releaseIntercepted()
        }
    }
}
