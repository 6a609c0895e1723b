/*
 * Constraint block that anchors the bottom to the parent and the top to nodeRef's top shifted by
 * offset, so the height spans that gap.
 */
package unnamed

class ConstrainOffsetFn(
    private val nodeRef: ConstrainedLayoutReference,
    private val offset: Float,
) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = p1.constrainOffset()

    private fun ConstrainScope.constrainOffset() {
        bottom.linkTo(parent.bottom)
        top.linkTo(nodeRef.top, margin = offset)
        height = Dimension.fillToConstraints
    }
}
