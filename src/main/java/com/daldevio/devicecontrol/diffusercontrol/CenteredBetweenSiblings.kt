/*
 * Stretches a composable vertically from just below topSibling to just above bottomSibling's
 * bottom edge, and insets it from the parent's start. The one offset value serves as both the
 * start margin and the bottom margin.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class CenteredBetweenSiblings(
    private val offset:Dp,
    private val topSibling: ConstrainedLayoutReference,
    private val topOffset:Dp,
    private val bottomSibling: ConstrainedLayoutReference,) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start, margin = offset)
        constrainAs.top.linkTo(topSibling.bottom, margin = topOffset)
        constrainAs.bottom.linkTo(bottomSibling.bottom, margin = offset)
        // fillToConstraints makes the height equal to the space left between the two links: with
        // topSibling's bottom at 100.dp, topOffset 4.dp, bottomSibling's bottom at 300.dp and
        // offset 16.dp, the height is 300 - 16 - 104 = 180.dp.
        constrainAs.height = Dimension.fillToConstraints
    }
}
