/*
 * Holds four slots sharing one item list and key, differing only by offset (-2, -1, 0, 1), plus a
 * parent reference.
 */
package unnamed

internal class SlotHolder(private val id: Any) {
    val items = mutableListOf<Any?>()
    val parent = ConstrainedNodeRef(LayoutState.PARENT)
    val previousSlot: Slot = SlotImpl(
        items = items,
        key = id,
        offset = -2
    )
    private val currentSlot: Slot = SlotImpl(
        items = items,
        key = id,
        offset = 0
    )
    val startSlot: Slot = SlotImpl(
        items = items,
        key = id,
        offset = -1
    )
    private val nextSlot: Slot = SlotImpl(
        items = items,
        key = id,
        offset = 1
    )
}
