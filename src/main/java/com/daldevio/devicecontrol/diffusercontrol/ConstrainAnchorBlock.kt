/*
 * Function object taking an f, so one instance holding an anchor and margin can be passed where a
 * constraint lambda is expected; invoke only forwards to constrain.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n

class ConstrainAnchorBlock(
    private val anchor: g,
    private val margin: Float
) : (f) -> Unit {

    private fun constrain(constrainAs: f) {
        // The trailing bit mask marks which arguments take their defaults.
        n.a(constrainAs.f(), anchor.c(), margin, 0f, 4, null)
        // Both arguments here come from the receiver's own d(), not from the stored anchor.
        f.j(constrainAs, constrainAs.d().e(), constrainAs.d().d(), 0f, 0f, 0f, 0f, 0f, 124, null)
    }

    override fun invoke(constrainAs: f) {
        constrain(constrainAs)
    }
}
