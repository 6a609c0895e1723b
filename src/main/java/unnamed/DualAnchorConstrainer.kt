/*
 * Builds a constraint block that encloses an element on all four sides: between two vertical
 * anchors across, and between the bottom of above and the top of below down the page.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class DualAnchorConstrainer(
    val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    val above: ConstrainedLayoutReference,
    val below: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.run {
            // With both horizontal links set, an element narrower than the gap is centred between
            // the anchors.
            start.linkTo(startAnchor)
            end.linkTo(endAnchor)
            top.linkTo(above.bottom)
            // With both vertical edges linked, an element shorter than the gap between the two
            // references is centred in it.
            bottom.linkTo(below.top)
            width = Dimension.a()
        }
    }
}
