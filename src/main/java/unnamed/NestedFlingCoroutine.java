/*
 * Three-argument suspend lambda that, given a velocity, launches a NestedFlingTask in the scope
 * supplied by the node's nested scroll dispatcher and returns without waiting for it.
 */
package unnamed;

public final class NestedFlingCoroutine extends SuspendLambda implements ExceptionHandler {
    public final NestedScrollNode node;

    public NestedFlingCoroutine(NestedScrollNode node, Continuation continuation) {
        super(3, continuation);
        this.node = node;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object velocity, Object continuation) {
        long velocityValue = ((Velocity) velocity).packedValue;
        Continuation completion = (Continuation) continuation;
        NestedScrollNode node = this.node;
        final NestedFlingCoroutine coroutine = new NestedFlingCoroutine(node, completion);
        coroutine.velocity = velocityValue;
        return coroutine.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        final CoroutineState state = CoroutineState.COROUTINE_SUSPENDED;
        KotlinSupport.throwOnFailure(result);

        long velocity = this.velocity;
        final NestedScrollNode node = this.node;
        // The provider yields null until the dispatcher is attached, which is reported as an
        // error.
        CoroutineScope scope = (CoroutineScope) node.dispatcher.scopeProvider.invoke();

        if (scope == null) {
            throw new IllegalStateException("in order to access nested coroutine scope you need to" +
                    " attach dispatcher to the `Modifier.nestedScroll` first.");
        } else {
            EncoderSupport.launch(scope, null, null, new NestedFlingTask(node, velocity, null), 3);
            return Unit.INSTANCE;
        }
    }

    /**
     * Packed Velocity value, set by invoke before invokeSuspend reads it.
     */
    public long velocity;
}
