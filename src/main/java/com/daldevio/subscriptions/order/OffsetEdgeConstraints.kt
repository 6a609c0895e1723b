/*
 * Pins a view into the parent's bottom-end corner with separate insets: bottomMargin from the
 * bottom edge and endMargin from the end edge. No top or start anchor is set.
 */
package com.daldevio.subscriptions.order

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope

private class OffsetEdgeConstraints(
    private val bottomMargin: Dp,
    private val endMargin: Dp
) : (ConstrainScope) -> Unit {

    private fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.bottom.linkTo(constrainAs.parent.bottom, margin = bottomMargin)
        constrainAs.end.linkTo(constrainAs.parent.end, margin = endMargin)
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }
}
