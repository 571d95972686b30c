package unnamed

internal suspend fun <T> TaskScope.CollectLambda(
    started: StartStrategy,
    upstream: ValueFlow<T>,
    collector: SharedTarget<T>,
    value: Any?
) {
    // IMMEDIATE starts collecting at once, whatever the subscriber count.
    if (started === StartStrategies.IMMEDIATE) {
        upstream.collect(collector)
        return
    }
    if (started !== StartStrategies.DEFERRED) {
        // Repeated equal commands are dropped, so only a real change in the subscriber-driven
        // command reaches the handler.
        val commands = FlowOperators.distinctValues(started.commands((collector as SubscribableBase).subscriberCount()))
        val handler = CommandHandler(upstream, collector, value, null)
        val transform = LatestTransform(handler, null, 0)
        val latestFlow = LatestTransformFlow(transform, commands, EmptyContext.INSTANCE, -2, OverflowPolicy.SUSPEND)
        FlowOperators.collectAll(FlowBuffering.withBuffer(latestFlow, null, 0, OverflowPolicy.SUSPEND, 1))
        return
    }
    // Wait for the first matching subscriber count before collecting
    val subscriberCount = (collector as SubscribableBase).subscriberCount()
    FlowOperators.firstMatching(subscriberCount, CountPredicate(2, null))
    upstream.collect(collector)
}
