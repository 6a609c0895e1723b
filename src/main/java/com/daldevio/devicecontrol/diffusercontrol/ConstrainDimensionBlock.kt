/*
 * Function object holding one margin and one anchor; invoking it makes two calls on the receiver,
 * and the same margin value is passed to both of them.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

class ConstrainDimensionBlock(
    private val margin: Float,
    private val anchor: g
) : (f) -> Unit {

    private fun constrain(constrainAs: f) {
        w.b(constrainAs.e(), constrainAs.d().e(), margin, 0f, 4, null)
        n.a(constrainAs.f(), anchor.c(), margin, 0f, 4, null)
    }

    override fun invoke(constrainAs: f) {
        constrain(constrainAs)
    }
}
