/*
 * Centres a composable in the parent on both axes, keeping an equal margin from start and end, and
 * sizes it to its content.
 */
package unnamed

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class CenteredMarginConstraint(
    private val margin: Dp,
) {
    fun applyCenteredMargin(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin)
        scope.end.linkTo(scope.parent.end, margin)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        // With preferred wrap content the width can shrink when the content is wider than the
        // parent minus both margins.
        scope.width = Dimension.preferredWrapContent
        scope.height = Dimension.wrapContent
    }
}
