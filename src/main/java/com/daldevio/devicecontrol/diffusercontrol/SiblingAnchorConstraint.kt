/*
 * Applies the same links as AnchorToSiblingConstraint: the composable is vertically centred on the
 * sibling through its top and bottom edges, and its start sits offset past the sibling's end, so a
 * 0.dp offset makes the two touch.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class SiblingAnchorConstraint(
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
