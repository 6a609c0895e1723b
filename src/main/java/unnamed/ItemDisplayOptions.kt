/*
 * Immutable set of four display flags plus a ConnectionMode, compared by value. equals checks all
 * five properties in turn and hashCode folds the same five with the multiply-by-31 pattern, so
 * equal options hash equally. Each secondary constructor fills the omitted mode or focusable with
 * Inherit or true and always sets interactive to true.
 */
package unnamed

class ItemDisplayOptions(val enabled: Boolean = true,
                         val visible: Boolean = true,
                         val mode: ConnectionMode = ConnectionMode.Inherit,
                         val focusable: Boolean = true,
                         val interactive: Boolean = true) {

    constructor(enabled: Boolean = true, visible: Boolean = true, focusable: Boolean = true) : this(enabled, visible, ConnectionMode.Inherit, focusable, true)
    constructor(enabled: Boolean = true, visible: Boolean = true, mode: ConnectionMode = ConnectionMode.Inherit) : this(enabled, visible, mode, true, true)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemDisplayOptions) return false
        if (enabled != other.enabled) return false
        if (visible != other.visible) return false
        if (mode != other.mode) return false
        if (focusable != other.focusable) return false
        return interactive == other.interactive
    }

    /**
     * Must use the same five properties as equals; leaving one out breaks hashed lookups for
     * options that differ only in it.
     */
    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + visible.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + focusable.hashCode()
        result = 31 * result + interactive.hashCode()
        return result
    }
}
