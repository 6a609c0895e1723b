/*
 * Places a view centered vertically between the parent's top and bottom, each inset by margin,
 * with its content-sized width ending offset before reference's start.
 */
package com.daldevio.subscriptions.order

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class MarginOffsetConstraints(
    private val margin: Dp,
    private val reference: ConstrainedLayoutReference,
    private val offset: Dp
) : (ConstrainScope) -> Unit {

    private fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top, margin = margin)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom, margin = margin)

        // offset is a gap to reference, unlike margin, which insets from the parent's edges.
        constrainAs.end.linkTo(reference.start, margin = offset)
        constrainAs.width = Dimension.wrapContent
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }
}
