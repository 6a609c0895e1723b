/*
 * Constraint block that links the element's start to the anchor's topAnchor and its end to the
 * anchor's baselineAnchor, with no margins.
 */
package unnamed

class ConstrainToParentLambda(
    private val anchor: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {

    override operator fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(anchor.topAnchor)
        constrainScope.end.linkTo(anchor.baselineAnchor)
    }
}
