/*
 * Reports whether constraints are met, or gives an integer reason they are not.
 */
package unnamed

sealed class ConstraintsState {
    object ConstraintsMet : ConstraintsState()

    data class ConstraintsNotMet(val reason: Int) : ConstraintsState()
}
