/*
 * Pins a child to the parent's end, vertically centred by linking top and bottom to the parent.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope

object CenteredEdgeConstraints : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) = with(scope) {
        end.linkTo(parent.end)
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
    }
}
