/*
 * Places a content-sized view centered vertically in the parent and horizontally in the span from
 * reference's start to the parent's end.
 */
package com.daldevio.subscriptions.order

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class ReferenceBottomConstraints(private val reference: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    private fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)

        constrainAs.end.linkTo(constrainAs.parent.end)
        // With start on reference.start, not its end, the span overlaps reference itself.
        constrainAs.start.linkTo(reference.start)

        constrainAs.width = Dimension.wrapContent
        constrainAs.height = Dimension.wrapContent
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }
}
