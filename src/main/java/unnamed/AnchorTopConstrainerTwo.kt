/*
 * Builds a constraint block that ties an element's top to the bottom of above and its sides to the
 * parent's start and end, with its width from Dimension.c().
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class AnchorTopConstrainerTwo(private val above: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.run {
            start.linkTo(parent.start)
            // Without a bottom link, the element stacks directly beneath above.
            top.linkTo(above.bottom)
            end.linkTo(parent.end)
            width = Dimension.c()
        }
    }

}
