package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.constraintlayout.compose.n

import unnamed.ConstrainedRefScope

/**
 * Links the chain's top and bottom to its parent.
 */
public object ParentEdgesConstraintBlock : ((ConstrainedRefScope) -> Unit) {
    /**
     * Tying both edges to the parent makes the chain span the parent's full height.
     */
    override fun invoke(it: ConstrainedRefScope): Unit {
                        n.a(it.top(), it.parent().f())
        n.a(it.bottom(), it.parent().c())
    }
}
