/*
 * Constraint block pinning all four edges to the parent. Because it sets no width or height, the
 * composable keeps its own size and is centred within the parent.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope

object FillParentConstraints : (ConstrainScope) -> Unit {
    operator override fun invoke(scope: ConstrainScope) {
        val constrainScope = scope
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
