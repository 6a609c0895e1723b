/*
 * Places a composable directly above a sibling, with its bottom touching the sibling's top and no
 * gap, and positions its end relative to the sibling's end.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class NegativeOffsetConstraint(
    private val sibling: ConstrainedLayoutReference,
    private val offset: Dp,
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    /**
     * For an offset of 6.dp, the end edge lands 6.dp beyond the sibling's end. No start link is
     * set, so the width stays the composable's own.
     */
    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.bottom.linkTo(sibling.top)
        // Negative margin lets the end edge overhang the sibling's end.
        constrainAs.end.linkTo(sibling.end, margin = -offset)
    }
}
