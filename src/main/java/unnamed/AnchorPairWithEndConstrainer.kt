/*
 * Builds a constraint block that puts an element between two vertical anchors across, and between
 * the bottom of above and the parent's bottom down the page.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class AnchorPairWithEndConstrainer(
    val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    val above: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {

        with(scope) {
            start.linkTo(startAnchor)
            end.linkTo(endAnchor)
            top.linkTo(above.bottom)
            // With top and bottom both linked, an element shorter than that space is centred
            // between the bottom of above and the parent's bottom.
            bottom.linkTo(parent.bottom)
            width = Dimension.a()
        }
    }
}
