/*
 * Builds a ConstraintLayout constraint block that puts an element below the referenced element and
 * between two given vertical anchors, with its width set from Dimension.a().
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class AnchorPairConstrainer(
    val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    val above: ConstrainedLayoutReference,
    val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // With both start and end linked, an element narrower than the gap is centred between
            // the two anchors.
            start.linkTo(startAnchor)
            // Only the top is linked, so the bottom stays free and the element sits directly under
            // the bottom edge of above.
            top.linkTo(above.bottom)
            end.linkTo(endAnchor)
            width = Dimension.a()
        }
    }

}
