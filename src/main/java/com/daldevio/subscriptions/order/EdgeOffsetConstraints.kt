/*
 * Pins a view into the parent's top-end corner, inset by the same margin on both edges; no start
 * or bottom anchor is set.
 */
package com.daldevio.subscriptions.order

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope

private class EdgeOffsetConstraints(
    private val margin: Dp
) : (ConstrainScope) -> Unit {

    private fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top, margin = margin)
        constrainAs.end.linkTo(constrainAs.parent.end, margin = margin)
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }
}
