/*
 * A stateless singleton constrain block used for the picker helper; invoke delegates to
 * applyParentEdgeConstraints, whose two n.a calls tie top and bottom to the parent.
 */
package com.daldevio.devicecontrol.timer

import androidx.constraintlayout.compose.n
import unnamed.ParentConstrainScope

object ParentEdgeConstrainer : (ParentConstrainScope) -> Unit {
    override fun invoke(constrain: ParentConstrainScope) {
        applyParentEdgeConstraints(constrain)
    }

    fun applyParentEdgeConstraints(constrain: ParentConstrainScope) {
        n.a(constrain.top(), constrain.parent().f(), 0.0f, 0.0f, 6, null)
        n.a(constrain.bottom(), constrain.parent().c(), 0.0f, 0.0f, 6, null)
    }
}
