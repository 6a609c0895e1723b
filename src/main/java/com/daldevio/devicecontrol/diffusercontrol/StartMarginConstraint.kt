/*
 * Pins a composable to the parent's start by using a zero bias between parent start and end rather
 * than a start margin, and places its top margin below the parent's top. For example, 16.dp gives
 * a 16.dp gap.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope

class StartMarginConstraint(
    private val margin: Dp,
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.linkTo(
            start = constrainAs.parent.start,
            end = constrainAs.parent.end,
            bias = 0f,
        )
        constrainAs.top.linkTo(constrainAs.parent.top, margin = margin)
    }
}
