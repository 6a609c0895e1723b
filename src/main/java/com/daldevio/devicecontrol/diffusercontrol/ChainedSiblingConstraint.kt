/*
 * Aligns a composable's start with first's start and its top offset below second's top.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ChainedSiblingConstraint(
    private val first: ConstrainedLayoutReference,
    private val second: ConstrainedLayoutReference,
    private val offset: Dp) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        // With bias 0, the composable is pushed against first's start rather than centred between
        // first's start and end, so a narrower composable leaves the spare room on its end side.
        constrainAs.linkTo(
            start = first.start,
            end = first.end,
            bias = 0f,
        )
        constrainAs.top.linkTo(second.top, margin = offset)
    }
}
