/*
 * Function object that, given an f, applies f.j with the receiver's own d() values, then f.i
 * between the two stored anchors, then n and k, each with l.a().
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l

class ConstrainWithMarginsBlock(
    private val startAnchor: g,
    private val endAnchor: g,
    private val startMargin: Float,
    private val useStartMargin: Boolean,
    private val endMargin: Float
) : (f) -> Unit {

    private fun constrain(constrainAs: f) {
        f.j(constrainAs, constrainAs.d().e(), constrainAs.d().d(), 0f, 0f, 0f, 0f, 0f, 124, null)
        // The second margin is startMargin when useStartMargin is true, so startMargin 8 and
        // endMargin 16 give 8 and 8, and otherwise 8 and 16.
        f.i(
            constrainAs, startAnchor.c(), endAnchor.f(), startMargin,
            if (useStartMargin) startMargin else endMargin, 0f, 0f, 0f, 112, null
        )
        constrainAs.n(l.a())
        constrainAs.k(l.a())
    }

    override fun invoke(constrainAs: f) {
        constrain(constrainAs)
    }
}
