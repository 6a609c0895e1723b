/*
 * A scoped coroutine that hands its final state, converted by recoverResult, back to the waiting
 * continuation. Completion resumes through the intercepted continuation with cancellable
 * resumption, while afterResume resumes it directly. callerFrame exposes that continuation for
 * stack-frame walking.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

open class StackFrameCoroutine<in T>(
    context: CoroutineContext,
    @JvmField val continuation: Continuation<T>
) : AbstractCoroutine<T>(context, true, true), CoroutineStackFrame {
    public override fun afterCompletion(state: Any?) {
        continuation.intercepted().resumeCancellableWith(recoverResult(state, continuation))
    }

    public override fun afterResume(state: Any?) {
        continuation.resumeWith(recoverResult(state, continuation))
    }

    final override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    final override fun isScopedCoroutine(): Boolean = true
}
