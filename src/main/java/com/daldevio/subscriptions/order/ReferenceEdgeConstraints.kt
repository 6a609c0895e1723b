/*
 * Places a content-sized view centered vertically in the parent and horizontally in the span from
 * the parent's start to reference's start.
 */
package com.daldevio.subscriptions.order

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class ReferenceEdgeConstraints(private val reference: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    private fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)

        constrainAs.end.linkTo(reference.start)

        // wrapContent sizes the view to its content rather than to the span, so only the centering
        // comes from the anchors.
        constrainAs.width = Dimension.wrapContent
        constrainAs.height = Dimension.wrapContent
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }
}
