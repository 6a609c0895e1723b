/*
 * Holds one pointer's state at an input event: identity, uptime, positions, pressure, hover,
 * scroll delta and history.
 */
package unnamed

data class PointerInputEventData(
    val id: PointerId,
    val uptime: Long,
    val positionOnScreen: Offset,
    val position: Offset,
    val down: Boolean,
    val pressure: Float,
    val type: PointerType,
    val activeHover: Boolean,
    val historical: List<Any?>,
    val scrollDelta: Offset,
    val originalEventPosition: Offset
)
