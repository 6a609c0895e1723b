/*
 * A constraint block that links four of curr's anchors to anchors of curr.d(), then passes two
 * values from l to curr.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.l

// Block passed to constrainAs.
class ConstrainWithMargin(private val margin: Float): (f) -> Unit {
    override fun invoke(curr: f) {
        // The margin is a plain Float converted with .dp on each call, so 8f gives 8.dp on both
        // links.
        curr.e().linkTo(curr.d().e(), margin = margin.dp)
        curr.c().linkTo(curr.d().d(), margin = margin.dp)

        curr.f().linkTo(curr.d().f())
        curr.a().linkTo(curr.d().c())

        curr.n(l.a())
        curr.k(l.b())
    }
}
