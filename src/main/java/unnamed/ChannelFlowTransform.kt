/*
 * Runs a suspending transform on each value collected from d, where a newer value first cancels
 * and waits out the transform still running for the older one, so a transform finishes only if no
 * newer value arrives first. The override of h builds a copy with new context, capacity and
 * overflow settings but the same transform and d.
 */
package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChildCancelledException
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ChannelFlowTransform<T, R>(
    private val transform: suspend FlowCollector<R>.(value: T) -> Unit,
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -2,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : r52<T, R>(flow, context, capacity, onBufferOverflow) {

    override fun h(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): o52<R> =
        ChannelFlowTransform(transform, d, context, capacity, onBufferOverflow)

    // Each new value cancels the transform still running for the previous one
    override suspend fun q(collector: FlowCollector<R>) = coroutineScope {
        // Holds the job of the latest transform, or null before the first value arrives.
        var job: Job? = null
        d.collect { value ->
            job?.run {
                cancel(ChildCancelledException())
                // Joining after the cancel makes the old transform fully stop before the next one
                // starts, so two transforms never emit into collector at once.
                join()
            }
            // UNDISPATCHED runs the transform at once until it first suspends, and coroutineScope
            // keeps q from returning until the last launched job ends.
            job = launch(start = CoroutineStart.UNDISPATCHED) { collector.transform(value) }
        }
    }
}
