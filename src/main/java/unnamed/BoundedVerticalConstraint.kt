/*
 * Stretches constraints from parent start to parent end with the same margin on each side, hangs
 * the composable from a horizontal bound, and sizes it to content.
 */
package unnamed

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

internal class BoundedVerticalConstraint(
    private val margin: Dp,
    private val bound: ConstraintLayoutBaseScope.HorizontalAnchor,
) {
    fun applyBoundedVertical(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin)
        scope.end.linkTo(scope.parent.end, margin)
        scope.top.linkTo(bound)
        // Preferred wrap content lets the width shrink to fit between the margins, e.g. a 360dp
        // parent with 16dp margins caps it at 328dp.
        scope.width = Dimension.preferredWrapContent
        scope.height = Dimension.wrapContent
    }
}
