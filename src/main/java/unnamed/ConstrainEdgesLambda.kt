/*
 * Stateless constraint that links the start to the parent's end and the bottom to the parent's
 * bottom.
 */
package unnamed

internal object ConstrainEdgesLambda : (ConstraintScopeSingle) -> Unit {
    override fun invoke(constrain: ConstraintScopeSingle) {
        with(constrain) {
            start.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
