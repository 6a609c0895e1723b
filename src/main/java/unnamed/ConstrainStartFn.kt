/*
 * Constraint block that places the element in the parent's top-end corner and leaves its size at
 * the default.
 */
package unnamed

object ConstrainStartFn : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = p1.constrainStart()

    private fun ConstrainScope.constrainStart() {
        top.linkTo(parent.top)
        end.linkTo(parent.end)
    }
}
