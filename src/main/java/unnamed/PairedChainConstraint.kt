/*
 * Places a composable in the gap between two references, its start on first's end and its end on
 * second's start, centred vertically and sized to content.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class PairedChainConstraint(
    private val first: ConstrainedLayoutReference,
    private val second: ConstrainedLayoutReference,
) {
    fun applyPairedChain(scope: ConstrainScope) {
        scope.start.linkTo(first.end)
        scope.end.linkTo(second.start)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        // Preferred wrap content keeps the width inside that gap, so wide content is narrowed
        // rather than overlapping first or second.
        scope.width = Dimension.preferredWrapContent
        scope.height = Dimension.wrapContent
    }
}
