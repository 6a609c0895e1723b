/*
 * Constraint lambda that links the bottom to topAnchor and the start to startAnchor, and makes the
 * width fill the space between its constraints.
 */
package unnamed

internal class ConstrainBetweenAnchors(
    private val topAnchor: AnchorRef,
    private val startAnchor: AnchorRef
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(topAnchor)
            start.linkTo(startAnchor)
            width = Dimension.fillToConstraints
        }
    }
}
