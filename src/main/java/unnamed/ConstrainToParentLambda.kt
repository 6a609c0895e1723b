/*
 * Stateless constraint that pins the bottom and start to the parent and makes the width fill to
 * constraints.
 */
package unnamed

internal object ConstrainToParentBottomStartLambda : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            width = Dimension.fillToConstraints
        }
    }
}
