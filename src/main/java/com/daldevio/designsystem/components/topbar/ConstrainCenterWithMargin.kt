/*
 * Stretches a child across the parent with the same margin on both horizontal sides and centers it
 * vertically.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

class ConstrainCenterWithMargin(private val margin: Dp) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Each side gets the margin, so the width is the parent width minus twice the margin:
            // a 360dp parent with 16dp leaves 328dp.
            end.linkTo(parent.end, margin = margin)
            start.linkTo(parent.start, margin = margin)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            width = Dimension.fillToConstraints
        }
    }
}
