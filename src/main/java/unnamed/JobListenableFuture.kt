/*
 * Exposes a coroutine Job as a ListenableFuture that delegates to a SettableFuture. setResult must
 * be called before the job finishes normally, while cancellation or failure of the job is
 * forwarded to the future.
 */
package unnamed

import unnamed.ListenableFuture
import unnamed.SettableFuture
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

internal class JobListenableFuture(
    private val job: Job,
    private val underlying: SettableFuture<Any?> = SettableFuture.create()
) : ListenableFuture<Any?> by underlying {

    init {
        job.invokeOnCompletion { error ->
            if (error == null) {
                // A normally completed job must already have set the result
                require(underlying.isDone)
            } else {
                if (error is CancellationException) {
                    underlying.cancel(true)
                } else {
                    // Fails the future with the error's cause when one exists, else with the error
                    // itself.
                    underlying.setException(error.cause ?: error)
                }
            }
        }
    }

    fun setResult(o: Any?) {
        underlying.set(o)
    }
}
