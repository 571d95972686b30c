/*
 * Scoped coroutine that runs in its own context and, when it finishes, resumes the continuation of
 * the caller that created it, exposing that continuation as its caller stack frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public class ScopedContinuation extends AbstractCoroutine implements CoroutineStackFrame {
    public final Continuation continuation;

    public ScopedContinuation(Continuation delegate, CoroutineContext context) {
        super(context, true, true);
        continuation = delegate;
    }

    @Override
    public final boolean isScopedCoroutine() {
        return true;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        return continuation instanceof CoroutineStackFrame ? (CoroutineStackFrame) continuation : null;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public void afterCompletion(Object result) {
        // Completion resumes the caller through its interceptor with cancellable dispatch, turning
        // an exceptional state into a failed result.
        final Continuation callerFrame = IntrinsicsKt.intercepted(continuation);
        DispatchedContinuationKt.resumeCancellableWith(callerFrame, CompletionStateKt.recoverResult(result, continuation));
    }

    @Override
    public void afterResume(Object result) {
        // Resumes the caller directly on the current thread, without dispatch.
        continuation.resumeWith(CompletionStateKt.recoverResult(result, continuation));
    }
}
