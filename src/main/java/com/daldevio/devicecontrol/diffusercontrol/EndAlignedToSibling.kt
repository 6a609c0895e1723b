/*
 * Puts a composable's start past first's end and its top below second's bottom, using one offset
 * for both gaps. For example, 12.dp gives a 12.dp horizontal gap after first and a 12.dp vertical
 * gap under second.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class EndAlignedToSibling(
    private val first: ConstrainedLayoutReference,
    private val offset: Dp,
    private val second: ConstrainedLayoutReference,
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(first.end, margin = offset)
        constrainAs.top.linkTo(second.bottom, margin = offset)
    }
}
