/*
 * Constraint block that places an element after startAnchor's baselineAnchor. Its top is linked to
 * the parent's startAnchor, offset by startMargin, and its bottom to endAnchor's startAnchor,
 * offset by endMargin.
 */
package unnamed

class ConstrainRowItemsLambda(
    private val startAnchor: ConstrainedLayoutReference,
    private val startMargin: Float,
    private val endAnchor: ConstrainedLayoutReference,
    private val endMargin: Float
) : Function1<ConstrainScope, Unit> {

    override operator fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(startAnchor.baselineAnchor)
        constrainScope.top.linkTo(constrainScope.parent.startAnchor, startMargin)
        constrainScope.bottom.linkTo(endAnchor.startAnchor, endMargin)
        constrainScope.width = Dimension.suggestedSpread
    }
}
