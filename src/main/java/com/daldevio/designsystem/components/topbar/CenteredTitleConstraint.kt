/*
 * Stretches an item between the parent's start and end, inset by margin on both sides, and centers
 * it vertically.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

class CenteredTitleConstraint(
    private val margin: Dp,
) : Function1<ConstrainScope, Unit> {

    override fun invoke(p1: ConstrainScope) {
        with(p1) {
            start.linkTo(parent.start, margin)
            end.linkTo(parent.end, margin)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            // Width fills the gap between the margins: a 360dp parent with 48dp margins gives
            // 264dp.
            width = Dimension.fillToConstraints
            height = Dimension.wrapContent
        }
    }
}
