/*
 * Spans the card image across the full parent width at a fixed height, a set margin below the
 * parent's top, with its bottom tied to the name's top. ItemNameConstraintSet links the name's top
 * back to this image's bottom, so the two are bound to each other.
 */
package unnamed

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ItemImageConstraintSet(
    private val topMargin: Dp,
    private val nameRef: ConstrainedLayoutReference,
    private val imageHeight: Dp
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(scope.parent.top, margin = topMargin)
        scope.bottom.linkTo(nameRef.top)
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.value(imageHeight)
    }

}
