/*
 * Builds a constraint block that ties an element's top to the bottom of above and its sides to the
 * parent's edges, with its width from Dimension.c().
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class AnchorTopConstrainerFive(private val above: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            // No bottom link is set, so the element sits right under above and its height is not
            // held by the parent.
            top.linkTo(above.bottom)
            end.linkTo(parent.end)
            width = Dimension.c()
        }
    }
}
