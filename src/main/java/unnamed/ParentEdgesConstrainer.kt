/*
 * A stateless singleton constraint block that pins an element to the parent's start, top and end.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope

object ParentEdgesConstrainer : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.top.linkTo(scope.parent.top)
        // No bottom link is set, so the element stays at the parent's top.
        scope.end.linkTo(scope.parent.end)
    }
}
