/*
 * Builds a channel-backed flow that adds one rule to the inherited collection: once the base
 * collectTo returns, the sink must already be closed for sending, or collection fails.
 */
package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CallbackFlowBuilder2<T : Any>(
    private val block: suspend AddressSink<T>.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowBuilder<T>(block, context, capacity, onBufferOverflow) {
    override suspend fun collectTo(scope: AddressSink<T>) {
        super.collectTo(scope)
        // check throws IllegalStateException when the sink is still open after the base collection
        // returns, so a block that finishes without closing its sink fails loudly instead of
        // completing.
        check(scope.isClosedForSend) {
            "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                "See callbackFlow API documentation for the details."
        }
    }

    /**
     * Returns a new instance with the same block, so copies made with other context, capacity or
     * overflow settings keep the closed-sink check.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> = CallbackFlowBuilder2(block, context, capacity, onBufferOverflow)
}
