/*
 * Provides a ConstraintLayout block that pins an element to the parent's bottom and stretches its
 * width across the parent's full start-to-end span.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

object ConstrainToParentBlock : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            width = Dimension.fillToConstraints
        }
    }
}
