/*
 * Function object that, when invoked with an f, makes three calls in turn: f.i with both stored
 * anchors' c() values, f.j with the receiver's own d() values, then k with l.a().
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l

class ConstrainBetweenAnchorsBlock(
    private val startAnchor: g,
    private val endAnchor: g
) : (f) -> Unit {

    private fun constrain(constrainAs: f) {
        // Margins take their defaults; the bias is passed explicitly as 0.
        f.i(constrainAs, startAnchor.c(), endAnchor.c(), 0f, 0f, 0f, 0f, 0f, 60, null)
        f.j(constrainAs, constrainAs.d().e(), constrainAs.d().d(), 0f, 0f, 0f, 0f, 0f, 124, null)
        constrainAs.k(l.a())
    }

    override fun invoke(constrainAs: f) {
        constrain(constrainAs)
    }
}
