/*
 * Centers the heading horizontally, directly under the close button with no margin, and wraps its
 * width to the text, so a taller close button pushes the heading down.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class HeadingConstraintSet(private val closeButtonRef: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(closeButtonRef.bottom)
        scope.width = Dimension.wrapContent
    }
}
