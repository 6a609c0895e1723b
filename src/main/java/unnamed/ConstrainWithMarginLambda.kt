/*
 * Constraint block that applies the same margin to three links: start after the anchor's
 * baselineAnchor, top to the parent's startAnchor and bottom to the parent's rightAnchor. It also
 * sets the width to suggestedSpread.
 */
package unnamed

class ConstrainWithMarginLambda(
    private val anchor: ConstrainedLayoutReference,
    private val margin: Float
) : Function1<ConstrainScope, Unit> {

    override operator fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(anchor.baselineAnchor, margin)

        constrainScope.top.linkTo(constrainScope.parent.startAnchor, margin)

        constrainScope.bottom.linkTo(constrainScope.parent.rightAnchor, margin)

        // Set the width to take suggested dimension
        constrainScope.width = Dimension.suggestedSpread
    }
}
