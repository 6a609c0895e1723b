/*
 * Merges several flows into one channel-backed flow: each source flow is collected in its own
 * block launched on the producer scope, and every block emits into one shared collector.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// Flow collects elements from many iterable flows asynchronously
class MergedIterableFlow(
    private val iterable: Iterable<Flow3>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -2,
    onBufferOverflow: sh1 = sh1.SUSPEND
) : ChannelFlowBase<Any?>(context, capacity, onBufferOverflow) {

    override suspend fun collectTo(scope: AddressSink) {
        val collector = ChannelCollector(scope)
        iterable.forEach {
            CoroutineLauncher.launch(scope) {
                it.collect(collector)
            }
        }
    }

    // produce a channel by starting asynchronous coroutine
    override fun produce(scope: nv3) =
        AwaitCloseHelper.launchProducer(scope, context, capacity, collectBlock())

    /**
     * Returns a new instance over the same iterable instead of changing this one.
     */
    override fun withContext(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: sh1
    ): ChannelFlowBase<Any?> {
        return MergedIterableFlow(
            iterable, context, capacity, onBufferOverflow
        )
    }
}
