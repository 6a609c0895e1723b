/*
 * Pins the bay shade image's top to one guideline and stretches it across the parent's full width.
 */
package com.daldevio.devicesetup.selectfragrance.mini

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.HorizontalAnchor
import androidx.constraintlayout.compose.Dimension

class BayShadeImageConstraints(private val topGuideline: HorizontalAnchor): (ConstrainScope) -> Unit{
    override fun invoke(bayShadeImageRef: ConstrainScope) {
        bayShadeImageRef.top.linkTo(topGuideline)
        bayShadeImageRef.start.linkTo(bayShadeImageRef.parent.start)
        bayShadeImageRef.end.linkTo(bayShadeImageRef.parent.end)
        bayShadeImageRef.width = Dimension.fillToConstraints
        // The bottom is left unlinked, so the image hangs down from the guideline at its own
        // natural height.
        bayShadeImageRef.height = Dimension.wrapContent
    }

}
