package unnamed;

/**
 * Coroutine that hands its final result to the wrapped continuation and exposes it as the caller
 * frame.
 */
public class ScopedContinuation extends AbstractCoroutine implements CoroutineStackFrame {
    public final Continuation continuation;

    public ScopedContinuation(Continuation delegate, CoroutineContext context) {
        super(context, true);
        continuation = delegate;
    }

    @Override
    public final boolean isDispatchNeeded() {
        return true;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        return continuation instanceof CoroutineStackFrame ? (CoroutineStackFrame) continuation : null;
    }

    @Override
    public void resumeInDispatcher(Object result) {
        // Goes through the interceptor, so the result is dispatched rather than run inline.
        final Continuation callerFrame = EncoderSupport.intercepted(continuation);
        KotlinSupport.resumeCancellableWith(callerFrame, FontCallback.recoverResult(result), null);
    }

    @Override
    public void afterResume(Object result) {
        // Unlike resumeInDispatcher, this resumes directly, without interception.
        continuation.resumeWith(FontCallback.recoverResult(result));
    }
}
