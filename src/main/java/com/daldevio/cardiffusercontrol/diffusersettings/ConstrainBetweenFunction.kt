/*
 * Supplies a constraint block that places a composable vertically between two given horizontal
 * anchors and ties its start and end to the parent's. invoke forwards the anchors fixed at
 * construction to constrainBetween, together with the scope it receives.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

private class ConstrainBetweenFunction(val topAnchor: ConstraintLayoutBaseScope.HorizontalAnchor,
        val bottomAnchor: ConstraintLayoutBaseScope.HorizontalAnchor) : Function1<ConstrainScope, Unit> {
    fun constrainBetween(topAnchor: ConstraintLayoutBaseScope.HorizontalAnchor,
            bottomAnchor: ConstraintLayoutBaseScope.HorizontalAnchor, scope: ConstrainScope) {
        scope.top.linkTo(topAnchor)
        scope.bottom.linkTo(bottomAnchor)
        // Start and end are linked to the parent rather than to the anchors, so only the vertical
        // placement depends on the anchors.
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.width = Dimension.a()
        scope.height = Dimension.a()
    }

    override fun invoke(p1: ConstrainScope) {
        constrainBetween(this.topAnchor, this.bottomAnchor, p1)
    }
}
