/*
 * Pins an element to the parent's top-start corner; it holds no state, so one shared instance
 * serves every caller.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object NumberPlacement : (ConstrainScope) -> Unit{
    override fun invoke(it: ConstrainScope) {
        with(it) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
        }
    }
}
