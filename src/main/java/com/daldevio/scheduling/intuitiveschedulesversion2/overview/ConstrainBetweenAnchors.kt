/*
 * A reusable (f) -> Unit constraint block that links two of curr's anchors to the two stored
 * anchors and two more to anchors of curr.d().
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.i

// Block passed to constrainAs.
class ConstrainBetweenAnchors(private val startAnchor: g, private val endAnchor: i.c):
    (f) -> Unit {
    override fun invoke(curr: f) {
        curr.e().linkTo(startAnchor.d())
        curr.c().linkTo(endAnchor)

        curr.f().linkTo(curr.d().f())
        curr.a().linkTo(curr.d().c())
    }

}
