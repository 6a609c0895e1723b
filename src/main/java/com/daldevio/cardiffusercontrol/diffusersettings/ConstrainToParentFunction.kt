/*
 * Constraint block that links each of a composable's four edges to the matching edge of its
 * parent.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.constraintlayout.compose.ConstrainScope

private object ConstrainToParentFunction : Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
        p1.start.linkTo(p1.parent.start)
        p1.top.linkTo(p1.parent.top)
        p1.bottom.linkTo(p1.parent.bottom)
        p1.end.linkTo(p1.parent.end)
    }
}
