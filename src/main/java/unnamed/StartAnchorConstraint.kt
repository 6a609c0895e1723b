/*
 * Links a composable's start to the given vertical anchor and ties top and bottom to the parent,
 * centring it vertically.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class StartAnchorConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor,
) {
    fun applyStartAnchor(scope: ConstrainScope) {
        scope.start.linkTo(anchor)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
    }
}
