/*
 * Places a composable vertically centred on a sibling by linking its top and bottom to the
 * sibling's, and puts its start offset past the sibling's end, so an offset of 8.dp leaves an 8.dp
 * gap after the sibling. An instance can be passed wherever a ConstrainScope lambda is expected,
 * because invoke only forwards to applyConstraints.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class AnchorToSiblingConstraint(
    private val sibling: ConstrainedLayoutReference,
    private val offset: Dp,
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(sibling.top)
        constrainAs.bottom.linkTo(sibling.bottom)
        constrainAs.start.linkTo(sibling.end, margin = offset)
    }
}
