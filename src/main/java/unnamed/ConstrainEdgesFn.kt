/*
 * Constraint block that pins an element to the parent's top, start and end, and stretches it down
 * to nodeRef's top edge, with both sizes following those links.
 */
package unnamed

class ConstrainEdgesFn(
    private val nodeRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(self: ConstrainScope) = self.constrainEdges()

    private fun ConstrainScope.constrainEdges() {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        bottom.linkTo(nodeRef.top)
        width = Dimension.fillToConstraints
        height = Dimension.fillToConstraints
    }
}
