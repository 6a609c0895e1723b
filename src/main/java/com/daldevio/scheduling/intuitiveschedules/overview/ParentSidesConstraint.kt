package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.n
import unnamed.xem

/**
 * Stateless, so one instance serves every call site; both links have zero margin.
 */
internal object ParentSidesConstraint : (xem) -> Unit {
    override fun invoke(constrainScope: xem) {
        constrainScope.run {
            // Mask 6: margin and gone margin keep their defaults.
            n.a(c(), b().f(), 0.0f, 0.0f, 6, null)
            n.a(a(), b().c(), 0.0f, 0.0f, 6, null)
        }
    }
}
