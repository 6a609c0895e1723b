/*
 * Chain-scope block that links top to one anchor of parent and bottom to another; it adds no
 * margins and, as an object, holds no state.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import unnamed.ChainConstrainScope

object ConstrainToParentEdges : (ChainConstrainScope) -> Unit {
    override fun invoke(constrain: ChainConstrainScope) {
        constrainToParentEdges(constrain)
    }

    private fun constrainToParentEdges(
        constrain: ChainConstrainScope
    ) {
        constrain.top().linkTo(constrain.parent().f())
        constrain.bottom().linkTo(constrain.parent().c())
    }
}
