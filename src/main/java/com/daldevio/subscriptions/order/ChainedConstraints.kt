/*
 * Pins a view near the parent's top, above first, with its end secondMargin before second's start.
 */
package com.daldevio.subscriptions.order

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ChainedConstraints(
    private val first: ConstrainedLayoutReference,
    private val firstMargin: Dp,
    private val second: ConstrainedLayoutReference,
    private val secondMargin: Dp
) : (ConstrainScope) -> Unit {

    private fun applyConstraints(constrainAs: ConstrainScope) {
        // firstMargin is measured down from the parent's top, not from first; bias 0 holds the
        // view at the top of that span instead of centering it.
        constrainAs.linkTo(
            top = constrainAs.parent.top,
            bottom = first.top,
            topMargin = firstMargin,
            bias = 0f
        )
        constrainAs.end.linkTo(second.start, margin = secondMargin)

        constrainAs.bottom.linkTo(first.top)
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }
}
