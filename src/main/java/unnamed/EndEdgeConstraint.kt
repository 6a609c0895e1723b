/*
 * Links a composable's end to the given vertical anchor, with top and bottom tied to the parent
 * for vertical centring.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class EndEdgeConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor,
) {
    fun applyEndEdge(scope: ConstrainScope) {
        scope.end.linkTo(anchor)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
    }
}
