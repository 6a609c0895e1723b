/*
 * Places a composable immediately after a sibling, with its start touching the sibling's end and
 * no margin. It centres the composable vertically on the sibling by linking both top and bottom to
 * the sibling's edges.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class SiblingEdgesConstraint(
    private val sibling: ConstrainedLayoutReference,
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(sibling.end)
        constrainAs.top.linkTo(sibling.top)
        constrainAs.bottom.linkTo(sibling.bottom)
    }
}
