package unnamed

import kotlin.DeepRecursiveScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException

@Suppress("UNCHECKED_CAST")
internal class DeepRecursiveRunner<T, R>(
    private var block: suspend DeepRecursiveScope<T, R>.(T) -> R,
    private var value: T
) : DeepRecursiveScope<T, R>(),
    Continuation<R> {
    /**
     * Holds the undefined marker while a new value is waiting to run. Any other value is a
     * finished level's result still to be delivered.
     */
    var result: Result<Any?> = kotlin.a()

    /**
     * Continuation that is null after computation is complete.
     */
    @JvmField
    var continuation: Continuation<Any?>? = this as Continuation<Any?>

    /*
     * Regular (resumeWith) invocation of the runner.
     * It starts with `this` as a continuation,
     * so we treat it as a "completion continuation".
     */
    override fun resumeWith(result: Result<R>) {
        // A null continuation makes runLoop return or throw this stored result on its next pass.
        continuation = null
        this.result = result
    }

    /*
     * Recursive invocation of the runner from the `DeepRecursiveScope`
     * argument: stores the continuation and value and suspends.
     */
    override suspend fun a(value: T): R =
        suspendCoroutineUninterceptedOrReturn { c ->
            this.continuation = c as Continuation<Any?>
            // Suspending instead of calling block directly keeps each recursion level off the
            // thread stack. runLoop starts the next level.
            this.value = value
            COROUTINE_SUSPENDED
        }

    fun runLoop(): R {
        while (true) {
            val result = this.result
            // no next continuation?
            val continuation = continuation ?: return (result as Result<R>).getOrThrow()
            // The marker means this.value must still be run through block.
            if (result == kotlin.a()) {
                val r = try {
                    // startCoroutineUninterceptedOrReturn will invoke block
                    // that will recurse with this.value with its own callees
                    // and will return here when it completes with its result.
                    // It will return a suspension marker or R type
                    block.startCoroutineUninterceptedOrReturn(this, value, continuation as Continuation<R>)
                } catch (e: Throwable) {
                    // there was an exception, fail this continuation.
                    continuation.resumeWithException(e)
                    // continue re-reads state, since resuming may have stored a result or cleared
                    // continuation.
                    continue
                }
                if (r !== COROUTINE_SUSPENDED) {
                    // A direct return did not suspend, so it is handed to the waiting continuation
                    // at once.
                    continuation.resumeWith(Result.success(r))
                }
            } else {
                // proceed with result from the "recursive function" (which was tail-called here in effect)
                this.result = kotlin.a()
                // reset result to the undefined marker
                continuation.resumeWith(result) // resume with the given result, no recursion
            }
        }
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
