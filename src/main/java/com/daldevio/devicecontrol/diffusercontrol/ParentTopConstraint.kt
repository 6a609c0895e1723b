/*
 * Centres a composable horizontally in the parent at its wrapped width and lifts its bottom offset
 * above the parent's bottom. For example, 24.dp leaves 24.dp between its bottom edge and the
 * parent's bottom.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

class ParentTopConstraint(
    private val offset: Dp,
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.linkTo(constrainAs.parent.start, constrainAs.parent.end)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom, margin = offset)
        constrainAs.width = Dimension.wrapContent
    }
}
