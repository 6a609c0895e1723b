/*
 * Constraint block that pins both horizontal edges to the anchor's baselineAnchor and the vertical
 * edges to the parent's startAnchor and rightAnchor.
 */
package unnamed

class ConstrainFillParentLambda(
    private val anchor: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override operator fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            start.linkTo(anchor.baselineAnchor)
            end.linkTo(anchor.baselineAnchor)
            top.linkTo(parent.startAnchor)
            bottom.linkTo(parent.rightAnchor)
        }
    }
}
