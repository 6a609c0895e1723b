/*
 * Builds a constraint block that puts an element below the referenced element, spanning from the
 * parent's start edge to its end edge, with its width from Dimension.c().
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class AnchorToParentBottomConstrainer(val above: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            // The bottom is left unlinked, so the element hangs directly under above.
            top.linkTo(above.bottom)
            end.linkTo(parent.end)
            width = Dimension.c()
        }
    }

}
