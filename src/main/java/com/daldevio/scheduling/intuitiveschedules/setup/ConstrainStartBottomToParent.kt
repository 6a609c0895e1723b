/*
 * A reusable ConstraintLayout constraint block that pins a composable's start and bottom edges to
 * the parent's start and bottom.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object ConstrainStartBottomToParent: (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
