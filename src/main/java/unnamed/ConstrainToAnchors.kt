/*
 * Applies the same links as ConstrainBetweenAnchors: bottom to topAnchor, start to startAnchor,
 * and a width that fills to constraints.
 */
package unnamed

internal class ConstrainToAnchors(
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
