/*
 * A stateless singleton constrain block: invoke delegates to constrainBottomChain, whose two w.b
 * calls tie the scope's start and end to the parent.
 */
package com.daldevio.devicecontrol.timer

import androidx.constraintlayout.compose.w
import unnamed.ConstrainBlockScope

object BottomChainConstrainer : (ConstrainBlockScope) -> Unit {
    override fun invoke(constrain: ConstrainBlockScope) {
        constrainBottomChain(constrain)
    }

    fun constrainBottomChain(constrain: ConstrainBlockScope) {
        w.b(constrain.start(), constrain.parent().e(), 0.0f, 0.0f, 6, null)
        w.b(constrain.end(), constrain.parent().d(), 0.0f, 0.0f, 6, null)
    }
}
