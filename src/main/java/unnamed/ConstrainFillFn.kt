/*
 * Constraint block that links all four edges to the parent and sizes the element to fill that
 * whole area.
 */
package unnamed

object ConstrainFillFn : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = p1.constrainFill()

    private fun ConstrainScope.constrainFill() {
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        width = Dimension.fillToConstraints
        height = Dimension.fillToConstraints
    }
}
