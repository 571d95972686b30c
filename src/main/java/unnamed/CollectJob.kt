package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import java.util.concurrent.atomic.AtomicInteger

/**
 * The queue a BundleStore built as an actor (scope, consumer, queue, pending count) offers to.
 * trySend answers as the channel's result does: CloseCause once closed, FailedState when full,
 * Unit when taken.
 */
class ChannelSender<E>(val channel: Channel<E>) {
    /**
     * A failed send never throws or suspends; the result says what happened.
     */
    fun trySend(element: E): Any {
        val result = channel.trySend(element)
        return when {
            // Closed is checked first, because a closed result also counts as a failure.
            result.isClosed -> CloseCause(result.exceptionOrNull())
            result.isFailure -> FailedState()
            else -> Unit
        }
    }
}

open class FailedState

class CloseCause(@JvmField val cause: Throwable?) : FailedState()

/**
 * The job BundleStore.collectFlow starts with the first message: it hands each queued message to
 * the consumer until no message is pending.
 */
class CollectJob(private val store: BundleStore, @Suppress("UNUSED_PARAMETER") completion: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // store.flags must hold the consumer, cache the ChannelSender and storage the pending
        // count, or these casts throw.
        @Suppress("UNCHECKED_CAST")
        val consume = store.flags as suspend (Any?) -> Unit
        val queue = (store.cache as ChannelSender<*>).channel
        // Runs until the pending count drops to zero, so messages offered meanwhile are handled by
        // this same job.
        do {
            // Stops between messages once the scope is cancelled.
            scope.ensureActive()
            consume(queue.receive())
        } while ((store.storage as AtomicInteger).decrementAndGet() != 0)
    }
}
