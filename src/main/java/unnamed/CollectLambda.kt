package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

internal suspend fun <T> CoroutineScope.CollectLambda(
    started: SharingStarted,
    upstream: Flow<T>,
    collector: MutableSharedFlow<T>,
    value: Any?
) {
    // Eagerly starts collecting at once, whatever the subscriber count.
    if (started === SharingStarted.Eagerly) {
        upstream.collect(collector)
        return
    }
    if (started !== SharingStarted.Lazily) {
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
