/*
 * A constraint block that links a composable's start and top edges to the parent's, placing it at
 * the top-start corner; these are the same links ConstrainStartTopToParent makes.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object ConstrainStartTopToParentFrame: (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.top.linkTo(constrainScope.parent.top)
    }
}
