/*
 * Centers the description horizontally and places it between the heading's bottom and the top of
 * the given lower reference, with its width wrapped to the text.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class DescriptionConstraintSet(
    private val headingRef: ConstrainedLayoutReference,
    private val bottomRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(headingRef.bottom)
        scope.bottom.linkTo(bottomRef.top)
        scope.width = Dimension.wrapContent
    }
}
