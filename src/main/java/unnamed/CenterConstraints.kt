/*
 * Constraint block that stretches a composable horizontally between two given vertical anchors and
 * vertically across the full parent height.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class CenterConstraints(
    private val start: ConstraintLayoutBaseScope.VerticalAnchor,
    private val end: ConstraintLayoutBaseScope.VerticalAnchor
) : (ConstrainScope) -> Unit {
    operator override fun invoke(scope: ConstrainScope) {
        val constrainScope = scope
        constrainScope.start.linkTo(start)
        constrainScope.end.linkTo(end)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        // fillToConstraints makes the size span exactly the linked anchors, instead of wrapping
        // the content and centring it between them.
        constrainScope.width = Dimension.fillToConstraints
        constrainScope.height = Dimension.fillToConstraints
    }
}
