/*
 * Provides a ConstraintLayout block that pins an element to the parent's bottom while its
 * horizontal span is set by caller-supplied vertical anchors, such as guidelines or barriers.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class ConstraintAnchorsBlock(
    val startAnchor: ConstraintLayoutBaseScope.VerticalAnchor,
    val endAnchor: ConstraintLayoutBaseScope.VerticalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            bottom.linkTo(parent.bottom)
            start.linkTo(startAnchor)
            end.linkTo(endAnchor)
            // With fillToConstraints, the width spans exactly from startAnchor to endAnchor
            // instead of wrapping the content.
            width = Dimension.fillToConstraints
        }
    }
}
