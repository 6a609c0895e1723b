@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.YieldContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.yieldUndispatched
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Yields the thread (or thread pool) of the current coroutine dispatcher to other coroutines on
 * the same dispatcher to run if possible.
 */
suspend fun yieldNow(): Unit = suspendCoroutineUninterceptedOrReturn sc@{ cont ->
    val context = cont.context
    // A cancelled coroutine throws here instead of yielding.
    context.ensureActive()
    // Without a dispatched continuation there is nothing to yield to
    val dispatched = cont.intercepted() as? DispatchedContinuation<Unit> ?: return@sc Unit
    // The continuation is queued behind other work and this call suspends.
    if (dispatched.dispatcher.isDispatchNeeded(context)) {
        dispatched.dispatchYield(context, Unit)
    } else {
        // When the dispatcher skips dispatch, the YieldContext records whether it is Unconfined.
        // In that case the event loop runs queued work, and with none queued this returns without
        // suspending.
        val yieldContext = YieldContext()
        dispatched.dispatchYield(context + yieldContext, Unit)
        if (yieldContext.dispatcherWasUnconfined) {
            return@sc if (dispatched.yieldUndispatched()) COROUTINE_SUSPENDED else Unit
        }
    }
    COROUTINE_SUSPENDED
}
