/*
 * Same shape as ConstrainToAnchor, except the stored anchor is linked from curr.c() rather than
 * curr.e(); the curr.d() links match.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.i

// Block passed to constrainAs.
class ConstrainToOtherAnchor(private val anchor: i.c): (f) -> Unit {
    override fun invoke(curr: f) {
        curr.c().linkTo(anchor)

        curr.f().linkTo(curr.d().f())
        curr.a().linkTo(curr.d().c())
    }
}
