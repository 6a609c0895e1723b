/*
 * Builds a ConstraintLayout constraint block: fixed height startValue, content-sized width, end
 * flush against reference's start edge.
 */
package com.daldevio.subscriptions.order

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class BiasedStartConstraints(
    private val startValue: Dp,
    private val reference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    private fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.height = Dimension.value(startValue)
        constrainAs.width = Dimension.wrapContent
        constrainAs.end.linkTo(reference.start)
        // Linking both top and bottom to the parent, with no margins, centers the view vertically
        // within it.
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }
}
