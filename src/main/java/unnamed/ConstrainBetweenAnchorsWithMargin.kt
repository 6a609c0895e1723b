/*
 * Constraint lambda that links the bottom to topAnchor and the start to startAnchor and fills the
 * width between constraints, then sets the height from Dimension.e with BannerColor.l(14).
 */
package unnamed

internal class ConstrainBetweenAnchorsWithMargin(
    private val topAnchor: AnchorRef,
    private val startAnchor: AnchorRef
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(topAnchor)
            start.linkTo(startAnchor)
            width = Dimension.fillToConstraints
            height = Dimension.e(BannerColor.l(14))
        }
    }
}
