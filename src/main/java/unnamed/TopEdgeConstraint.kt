/*
 * Links a composable's start to the given vertical anchor and ties top and bottom to the parent,
 * so it sits vertically centred.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class TopEdgeConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor,
) {
    fun applyTopEdge(scope: ConstrainScope) {
        scope.start.linkTo(anchor)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
    }
}
