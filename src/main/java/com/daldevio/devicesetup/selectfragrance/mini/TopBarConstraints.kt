/*
 * Pins the top bar to the parent's top edge and centres it between the parent's start and end.
 */
package com.daldevio.devicesetup.selectfragrance.mini

import androidx.constraintlayout.compose.ConstrainScope

object TopBarConstraints: (ConstrainScope) -> Unit{
    override fun invoke(topBarRef: ConstrainScope) {
        topBarRef.top.linkTo(topBarRef.parent.top)
        topBarRef.start.linkTo(topBarRef.parent.start)
        topBarRef.end.linkTo(topBarRef.parent.end)
    }
}
