/*
 * A constraint block that anchors a composable to the parent's top-start corner by linking its
 * start and top edges to the parent's.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object ConstrainStartTopToParent: (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.top.linkTo(constrainScope.parent.top)
    }
}
