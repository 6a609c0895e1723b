package unnamed

/**
 * Equality and hashing use only mode, so sets and maps treat settings that differ only in enabled
 * as the same entry.
 */
class InheritableSetting (
    val mode: ConnectionMode,

    /**
     * Value
     */
    val enabled: Boolean,
) {

    constructor(
        enabled: Boolean = true
    ) : this(mode = ConnectionMode.Inherit, enabled = enabled)

    /**
     * Custom equals comparison. Not comparing current value
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InheritableSetting) return false
        return mode == other.mode
    }

    // Only the mode takes part, matching equals
    override fun hashCode(): Int {
        return mode.hashCode()
    }
}
