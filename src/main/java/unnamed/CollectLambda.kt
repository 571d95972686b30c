package unnamed

import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineScope as TaskScope
import kotlinx.coroutines.flow.Flow as ValueFlow
import kotlinx.coroutines.flow.MutableSharedFlow as SharedTarget
import kotlinx.coroutines.flow.SharingStarted as StartStrategy

internal suspend fun <T> TaskScope.CollectLambda(
    started: StartStrategy,
    upstream: ValueFlow<T>,
    collector: SharedTarget<T>,
    value: Any?
) {
    // IMMEDIATE starts collecting at once, whatever the subscriber count.
    if (started === StartStrategy.Eagerly) {
        upstream.collect(collector)
        return
    }
    if (started !== StartStrategy.Lazily) {
        // Repeated equal commands are dropped, so only a real change in the subscriber-driven
        // command reaches the handler.
        val commands = started.command(collector.subscriptionCount).distinctUntilChanged()
        // Each command cancels the work of the one before it.
        commands.collectLatest {
            when (it) {
                SharingCommand.START -> upstream.collect(collector)
                SharingCommand.STOP -> {}
                // A null value stands for "no initial value": the replay cache is emptied.
                SharingCommand.STOP_AND_RESET_REPLAY_CACHE ->
                    if (value == null) collector.resetReplayCache() else collector.tryEmit(value as T)
            }
        }
        return
    }
    // Wait for the first matching subscriber count before collecting
    val subscriberCount = collector.subscriptionCount
    subscriberCount.first { it > 0 }
    upstream.collect(collector)
}
