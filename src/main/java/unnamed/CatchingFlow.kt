package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

class CatchingFlow<T>(
    upstream: Flow<T>,
    val exceptionHandler: suspend (FlowCollector<T>, Throwable?) -> Unit
) : Flow<T> {
    val upstream: Flow<T> = upstream

    override suspend fun collect(collector: FlowCollector<T>) {
        try {
            upstream.collect(collector)
        } catch (e: Throwable) {
            // The handler sees the failure first, then it is rethrown
            // It sees it through a collector that refuses to emit; a failure of its own carries
            // this one as suppressed.
            try {
                exceptionHandler(FlowCollector { throw e }, e)
            } catch (t: Throwable) {
                if (t !== e) t.addSuppressed(e)
                throw t
            }
            throw e
        }

        // On normal completion the handler runs with a null cause, emitting through the flow
        // builder's collector, which checks context and exception transparency and is released
        // even if the handler throws.
        flow { exceptionHandler(this, null) }.collect(collector)
    }
}
