/*
 * A stateless singleton (f) -> Unit block; invoke delegates to constrainCenterChain, whose two w.b
 * calls tie the block's e() and c() to d()'s anchors.
 */
package com.daldevio.devicecontrol.timer

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.w

object CenterChainConstrainer : (f) -> Unit {
    override fun invoke(constrainAs: f) {
        constrainCenterChain(constrainAs)
    }

    fun constrainCenterChain(constrainAs: f) {
        w.b(constrainAs.e(), constrainAs.d().e(), 0.0f, 0.0f, 6, null)
        w.b(constrainAs.c(), constrainAs.d().d(), 0.0f, 0.0f, 6, null)
    }
}
