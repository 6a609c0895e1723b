/*
 * Centres a composable in the parent vertically and horizontally, keeping the same margin from
 * start and end, and sizes it to its content.
 */
package unnamed

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class VerticalMarginConstraint(
    private val margin: Dp,
) {
    fun applyVerticalMargin(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin)
        scope.end.linkTo(scope.parent.end, margin)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        // Preferred wrap content lets the width narrow when the content is wider than the space
        // left between the two margins.
        scope.width = Dimension.preferredWrapContent
        scope.height = Dimension.wrapContent
    }
}
