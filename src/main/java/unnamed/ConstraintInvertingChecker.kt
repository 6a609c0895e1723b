/*
 * Boolean constraint checker whose negate flips the tracked value; matching reads the work spec.
 */
package unnamed

class ConstraintInvertingChecker(tracker: ConstraintTracker<Boolean>) :
    ConstraintChecker<Boolean>(tracker) {
    override val limit: Int = 6

    override fun matches(workSpec: WorkSpec) =
        workSpec.j.g()

    override fun negate(value: Boolean): Boolean = !value
}
