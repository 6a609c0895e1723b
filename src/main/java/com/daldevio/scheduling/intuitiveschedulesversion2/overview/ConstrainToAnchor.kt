/*
 * A (f) -> Unit constraint block that links curr.e() to the one stored anchor and two further
 * anchors to curr.d().
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.i

// Block passed to constrainAs.
class ConstrainToAnchor(private val anchor: i.c): (f) -> Unit {
    override fun invoke(curr: f) {
        curr.e().linkTo(anchor)
        curr.f().linkTo(curr.d().f())
        curr.a().linkTo(curr.d().c())
    }
}
