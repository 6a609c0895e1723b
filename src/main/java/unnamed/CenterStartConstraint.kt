/*
 * Links a composable's start to the given vertical anchor and ties its top and bottom to the
 * parent, centring it vertically.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class CenterStartConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor,
) {
    fun applyCenterStart(scope: ConstrainScope) {
        scope.start.linkTo(anchor)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
    }
}
