/*
 * Links a composable's end, not its centre, to the given vertical anchor, and ties top and bottom
 * to the parent to centre it vertically.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class CenterHorizontalConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor,
) {
    fun applyCenterHorizontal(scope: ConstrainScope) {
        scope.end.linkTo(anchor)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
    }
}
