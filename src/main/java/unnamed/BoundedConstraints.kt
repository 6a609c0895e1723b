/*
 * Constraint block for a ConstraintLayout child that pins it to the parent's start, spans it
 * vertically between two horizontal anchors given at construction, and sizes its width to its
 * content.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class BoundedConstraints(
    private val startGuide: ConstraintLayoutBaseScope.HorizontalAnchor,
    private val endGuide: ConstraintLayoutBaseScope.HorizontalAnchor
) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            top.linkTo(startGuide)
            bottom.linkTo(endGuide)
            width = Dimension.wrapContent
        }
    }
}
