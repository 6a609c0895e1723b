/*
 * Constraint block for Compose ConstraintLayout that pins an item to its parent's top, bottom and
 * start edges, with width sized to the content.
 */
package com.daldevio.android.diffuserlist

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

object ItemConstraintSet : (ConstrainScope) -> Unit {
    fun applyConstraints(constrainAs: ConstrainScope) {
        // Because both top and bottom are linked to the parent, the item is centred vertically.
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.width = Dimension.wrapContent
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }
}
