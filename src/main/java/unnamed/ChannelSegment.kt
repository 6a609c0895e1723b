package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

/**
 * A segment of a channel's slot array. Each slot uses two adjacent cells:
 * the first holds the stored element, the second the waiter or slot state.
 */
internal class ChannelSegment<E>(id: Long, prev: ChannelSegment<E>?, private val channel: vh1<E>?, pointers: Int) :
    c2f<ChannelSegment<E>>(id, prev, pointers) {

    /**
     * Slot i uses cell 2i for the element and 2i + 1 for the waiter, so the array holds twice
     * SEGMENT_SIZE cells.
     */
    val slots: AtomicReferenceArray<Any?> = AtomicReferenceArray<Any?>(wh1.SEGMENT_SIZE * 2)

    override fun r() = wh1.SEGMENT_SIZE

    /**
     * Returns the owning channel, which must be set.
     */
    fun requireChannel(): vh1<E> = channel!!

    /**
     * If [receivedSuccessfully], passes the slot's global index to the channel; then calls [t].
     */
    fun notifySender(index: Int, receivedSuccessfully: Boolean) {
        if (receivedSuccessfully) {
            // Global slot index: segment id c times SEGMENT_SIZE plus the local index, e.g.
            // segment 2, index 5 gives 2 * SEGMENT_SIZE + 5.
            requireChannel().c1(c * wh1.SEGMENT_SIZE + index)
        }
        t()
    }

    /**
     * Retrieve the element from [index] slot in this segment and clear it.
     */
    fun retrieveElement(index: Int) = getData(index).also { cleanElement(index) }

    fun getData(index: Int) = slots[index * 2]

    fun getWaiter(index: Int) = slots[index * 2 + 1]

    fun setData(index: Int, data: Any?) {
        slots[index * 2] = data
    }

    fun setWaiter(index: Int, waiter: Any?) {
        slots[index * 2 + 1] = waiter
    }

    fun casWaiter(index: Int, expected: Any?, value: Any?) =
        slots.compareAndSet(index * 2 + 1, expected, value)

    fun getAndSetWaiter(index: Int, value: Any?) = slots.getAndSet(index * 2 + 1, value)

    fun setElement(index: Int, any: Any?) {
        setData(index, any)
    }

    fun cleanElement(index: Int) {
        // Drops the reference so the element can be garbage-collected.
        setData(index, null)
    }

    override fun s(index: Int, cause: Throwable?, context: CoroutineContext) {
        // Indices from SEGMENT_SIZE upwards refer to the sender side of the same slot.
        val fromSender = index >= wh1.SEGMENT_SIZE
        val i = if (fromSender) index - wh1.SEGMENT_SIZE else index
        // Read before the loop because cleanElement nulls the cell, while the sender-side callback
        // still needs the element.
        val receiveData = getData(i)
        cancelLoop@ while (true) {
            val waiter = getWaiter(i)
            when {
                waiter is n3i || waiter is o3i -> {
                    // Replace the waiter with a side-specific marker; retry if the state changed meanwhile.
                    if (casWaiter(i, waiter, if (fromSender) wh1.j() else wh1.i())) {
                        cleanElement(i)
                        // Only a receiver-side cancellation reports the slot index to the channel;
                        // both sides call t().
                        notifySender(i, !fromSender)
                        // On the sender side, hand the element to the channel's callback, if any.
                        if (fromSender) {
                            requireChannel().b_3?.let { v1c.b(it, receiveData, context) }
                        }
                        return
                    } else {
                        continue@cancelLoop
                    }
                }
                waiter === wh1.j() || waiter === wh1.i() -> {
                    cleanElement(i)
                    if (fromSender) {
                        requireChannel().b_3?.let { v1c.b(it, receiveData, context) }
                    }
                    return
                }
                // The state is about to change; read it again.
                waiter === wh1.p() || waiter === wh1.q() -> continue@cancelLoop
                // These states leave nothing to clean up.
                waiter === wh1.f() || waiter === wh1.b -> return
                waiter === wh1.z() -> return
                else -> {
                    // Any other waiter state throws IllegalStateException.
                    error("unexpected state: $waiter")
                }
            }
        }
    }

}
