/*
 * Constraint block that links only the element's start to the anchor's baselineAnchor, offset by
 * margin.
 */
package unnamed

class ConstrainStartToAnchorLambda(
    private val anchor: ConstrainedLayoutReference,
    private val margin: Float
) : Function1<ConstrainScope, Unit> {

    override operator fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(anchor.baselineAnchor, margin)
    }
}
