/*
 * Constraint block whose shape depends on locationState: the element always spans the parent's
 * width along the bottom, and only in SearchState does it also reach up to topGuide.
 */
package unnamed

class ConstrainStatusFn(
    private val locationState: LocationState,
    private val topGuide: ConstraintLayoutBaseScope.HorizontalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = p1.constrainStatus()

    private fun ConstrainScope.constrainStatus() {
        start.linkTo(parent.start)
        bottom.linkTo(parent.bottom)
        end.linkTo(parent.end)

        if (locationState is LocationState.SearchState) {
            top.linkTo(topGuide)
        }

        width = Dimension.fillToConstraints

        // Only SearchState links the top, so only then can the height stretch between topGuide and
        // the bottom; otherwise the element wraps its content.
        height =
            if (locationState is LocationState.SearchState) {
                Dimension.fillToConstraints
            } else {
                Dimension.preferredWrapContent
            }
    }
}
