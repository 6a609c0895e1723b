package com.daldevio.cardiffusercontrol.main

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Top of the parent, spanning its start to end. Holds no state, so one shared instance serves
 * every caller.
 */
object ParentEdgesConstraint : (ConstrainScope) -> Unit {
    override operator fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}
