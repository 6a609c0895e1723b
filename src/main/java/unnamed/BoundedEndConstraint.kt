/*
 * Puts a composable's end on the given vertical anchor and its top on the horizontal bound;
 * nothing holds its bottom, so it hangs below that bound.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class BoundedEndConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val bound: ConstraintLayoutBaseScope.HorizontalAnchor,
) {
    fun applyBoundedEnd(scope: ConstrainScope) {
        scope.end.linkTo(anchor)
        scope.top.linkTo(bound)
    }
}
