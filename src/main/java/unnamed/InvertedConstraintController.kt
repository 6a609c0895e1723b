/*
 * Marks work that requires storage-not-low as constrained, and flips each tracked Boolean through
 * shouldInvert.
 */
package unnamed

class InvertedConstraintController(tracker: ConstraintTracker) : ConstraintChecker<Boolean>(tracker) {

    override val constraintId = 9

    override fun isConstrained(workSpec: WorkSpec): Boolean = workSpec.constraints.requiresStorageNotLow()

    override fun shouldInvert(value: Boolean) = !value
}
