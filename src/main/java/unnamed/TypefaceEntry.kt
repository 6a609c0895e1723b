package unnamed

import android.graphics.Typeface

/**
 * Tracks a typeface state value together with an optional parent entry.
 *
 * @property state The state holding the typeface.
 * @property parent The parent entry, if any.
 */
class TypefaceEntry(
    private val state: State<Any?>,
    private val parent: TypefaceEntry?,
) {
    // Value of the state read at construction
    private val value = state.value

    /**
     * Gets the typeface associated with this entry.
     *
     * @return The [Typeface] associated with this entry.
     */
    fun getTypeface(): Typeface {
        // Throws ClassCastException if the value read at construction was null or not a Typeface.
        return value as Typeface
    }

    /**
     * Checks whether the state's value is no longer the value read at construction,
     * either for this entry or for one of its parents.
     *
     * @return `true` if the value changed here or in the parent chain; `false` otherwise.
     */
    fun isLoaded(): Boolean {
        // Identity check, so a new but equal value still counts as changed; an entry without
        // parent ends the chain with false.
        return if (state.value === value) {
            parent?.isLoaded() ?: false
        } else {
            true
        }
    }
}
