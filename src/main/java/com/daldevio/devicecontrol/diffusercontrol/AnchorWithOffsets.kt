/*
 * Puts a composable's start startOffset past the end of first and its top topOffset below the
 * bottom of second, so one reference controls horizontal placement and the other controls vertical
 * placement. No end or bottom link is set, so each axis is pinned by a single edge and the
 * composable keeps its own measured size.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class AnchorWithOffsets(
    private val first: ConstrainedLayoutReference,
    private val startOffset: Dp,
    private val second: ConstrainedLayoutReference,
    private val topOffset: Dp,
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(first.end, margin = startOffset)
        constrainAs.top.linkTo(second.bottom, margin = topOffset)
    }
}
