/*
 * Links a composable's end to the given vertical anchor and ties its top and bottom to the parent,
 * so it sits vertically centred.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

internal class BottomAnchorConstraint(
    private val anchor: ConstraintLayoutBaseScope.VerticalAnchor,
) {
    fun applyBottomAnchor(scope: ConstrainScope) {
        scope.end.linkTo(anchor)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
    }
}
