/*
 * Puts a composable's start on the given vertical anchor and its top on the horizontal bound; with
 * no bottom link it hangs below that bound.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class BoundedStartConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor,
    private val bound: ConstraintLayoutBaseScope.HorizontalAnchor,
) {
    fun applyBoundedStart(scope: ConstrainScope) {
        scope.start.linkTo(anchor)
        scope.top.linkTo(bound)
    }
}
