/*
 * Bridges Task completion into coroutines: both public functions delegate to awaitInternal, which
 * suspends only while the task is incomplete and then reads the finished task's state to return
 * its result or throw. Only awaitWithCancellation links coroutine cancellation back to the task,
 * through a token source.
 */
package unnamed

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the task completes. If the waiting coroutine is cancelled,
 * the given [cancellationTokenSource] (when present) is cancelled as well.
 */
private suspend inline fun <T> Task<T>.awaitInternal(cancellationTokenSource: CancellationTokenSource?): T {
    if (!isComplete) {
        // The value resumed here is discarded; the outcome is read again from the task below.
        suspendCancellableCoroutine<T?> { cont ->
            addOnCompleteListener(ListenerExecutor.instance) {
                if (it.exception != null) {
                    cont.resumeWithException(it.exception!!)
                    return@addOnCompleteListener
                }
                if (it.isCanceled) {
                    cont.cancel()
                } else {
                    cont.resume(it.result)
                }
            }
            cancellationTokenSource?.let {
                cont.invokeOnCancellation {
                    cancellationTokenSource.cancel()
                }
            }
        }
    }

    // Reached directly for an already complete task or after resumption; a stored exception is
    // thrown before the cancelled state is checked.
    return if (exception != null) {
        throw exception!!
    } else if (isCanceled) {
        throw CancellationException("Task $this was cancelled normally.")
    } else {
        result
    }
}

suspend fun <T> Task<T>.awaitWithCancellation(cancellationTokenSource: CancellationTokenSource): T {
    return this.awaitInternal(cancellationTokenSource)
}

suspend fun <T> Task<T>.await(): T {
    return this.awaitInternal(null)
}
