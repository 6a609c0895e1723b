/*
 * Describes one pointer's state across two input frames: current and previous time, position and
 * pressed flag, plus pressure, type, scroll delta and optional historical samples. Consumption
 * lives in a ConsumedData object that copies share. A change made through either copy overload
 * reads and sets the same consumed flags as its source. The primary constructor seeds that object
 * from isInitiallyConsumed; the secondary one also attaches history and the previous historical
 * uptime.
 */
package unnamed

/**
 * isInitiallyConsumed is a plain parameter, not a property; only the consumedState initializer
 * reads it.
 */
class PointerInputChange internal constructor(
    val id: PointerId,
    val uptimeMillis: Long,
    val position: Offset,
    val pressed: Boolean,
    val pressure: Float,
    val previousUptimeMillis: Long,
    val previousPosition: Offset,
    val previousPressed: Boolean,
    isInitiallyConsumed: Boolean,
    val type: PointerType = PointerType.Touch,
    val scrollDelta: Offset = Offset.Unspecified
) {
    /**
     * Used by copy to carry history and previousHistoricalUptime, which the primary constructor
     * does not take.
     */
    internal constructor(
        id: PointerId,
        uptimeMillis: Long,
        position: Offset,
        pressed: Boolean,
        pressure: Float,
        previousUptimeMillis: Long,
        previousPosition: Offset,
        previousPressed: Boolean,
        isInitiallyConsumed: Boolean,
        type: PointerType,
        historical: List<HistoricalChange>,
        scrollDelta: Offset,
        previousHistoricalUptime: Long
    ) : this(
        id,
        uptimeMillis,
        position,
        pressed,
        pressure,
        previousUptimeMillis,
        previousPosition,
        previousPressed,
        isInitiallyConsumed,
        type,
        scrollDelta
    ) {
        // Set in the body because the primary constructor has already run the property
        // initializers, leaving null history and the unspecified uptime.
        _historical = historical
        this.previousHistoricalUptime = previousHistoricalUptime
    }

    /**
     * Defaults to the packed value of Offset.Unspecified when no historical time is supplied.
     */
    var previousHistoricalUptime: Long = Offset.Unspecified.packedValue
        internal set

    // Keeps the current pressure of this change
    fun copy(
        id: PointerId = this.id,
        uptimeMillis: Long = this.uptimeMillis,
        position: Offset = this.position,
        pressed: Boolean = this.pressed,
        previousUptimeMillis: Long = this.previousUptimeMillis,
        previousPosition: Offset = this.previousPosition,
        previousPressed: Boolean = this.previousPressed,
        type: PointerType = this.type,
        historical: List<HistoricalChange>,
        scrollDelta: Offset = this.scrollDelta
    ): PointerInputChange {
        // Passes this change's own pressure; the eleven positional arguments select the overload
        // that takes pressure.
        return copy(
            id,
            uptimeMillis,
            position,
            pressed,
            pressure,
            previousUptimeMillis,
            previousPosition,
            previousPressed,
            type,
            historical,
            scrollDelta
        )
    }

    // The copy shares the consumed state of this change
    fun copy(
        id: PointerId,
        uptimeMillis: Long,
        position: Offset,
        pressed: Boolean,
        pressure: Float,
        previousUptimeMillis: Long,
        previousPosition: Offset,
        previousPressed: Boolean,
        type: PointerType,
        historical: List<HistoricalChange>,
        scrollDelta: Offset
    ): PointerInputChange {
        // Built unconsumed, then handed this change's consumedState instance, so the copy's fresh
        // ConsumedData is replaced and consuming either change marks both.
        return PointerInputChange(
            id,
            uptimeMillis,
            position,
            pressed,
            pressure,
            previousUptimeMillis,
            previousPosition,
            previousPressed,
            false,
            type,
            historical,
            scrollDelta,
            previousHistoricalUptime
        ).also { pointerInputChange ->
            pointerInputChange.consumedState = consumedState
        }
    }

    /**
     * Stays null unless the secondary constructor sets it.
     */
    private var _historical: List<HistoricalChange>? = null

    /**
     * Turns a missing history into an empty list, so callers never see null.
     */
    internal val historical: List<HistoricalChange>
        get() = _historical ?: emptyList()

    /**
     * Sets both flags on the shared ConsumedData, so every change sharing that instance also
     * reports consumed.
     */
    fun consumeAllChanges() {
        consumedState.downChange = true
        consumedState.positionChange = true
    }

    /**
     * True when either the down change or the position change has been consumed.
     */
    val isConsumed: Boolean
        get() = consumedState.downChange || consumedState.positionChange

    override fun toString(): String {
        return "PointerInputChange(" +
                "id=$id, " +
                "uptimeMillis=$uptimeMillis, " +
                "position=$position, " +
                "pressed=$pressed, " +
                "pressure=$pressure, " +
                "previousUptimeMillis=$previousUptimeMillis, " +
                "previousPosition=$previousPosition, " +
                "previousPressed=$previousPressed, " +
                "isConsumed=$isConsumed, " +
                "type=$type, " +
                "historical=$historical," +
                "scrollDelta=$scrollDelta" +
                ")"
    }

    /**
     * Declared last, so it is initialized after the other body properties; copy replaces it with
     * the source change's instance.
     */
    internal var consumedState: ConsumedData = ConsumedData(
        downChange = isInitiallyConsumed,
        positionChange = isInitiallyConsumed
    )
}
