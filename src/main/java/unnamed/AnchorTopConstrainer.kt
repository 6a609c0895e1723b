/*
 * Builds a constraint block that places an element under the bottom of above and between the
 * parent's start and end edges, with its width from Dimension.c().
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class AnchorTopConstrainer(private val above: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.run {
            start.linkTo(parent.start)
            // Only the top is tied vertically, so the element's height does not stretch toward the
            // parent's bottom.
            top.linkTo(above.bottom)
            end.linkTo(parent.end)
            width = Dimension.c()
        }
    }
}
