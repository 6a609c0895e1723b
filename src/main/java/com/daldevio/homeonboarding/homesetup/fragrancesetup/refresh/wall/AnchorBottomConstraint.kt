/*
 * Holds one anchor and, when invoked with a ConstrainScope, applies three fixed calls to that
 * scope through applyConstraints.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l

class AnchorBottomConstraint(
    private val anchor: g
) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) {
        applyConstraints(p1)
    }

    private fun applyConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            // The first call pairs anchor.c() with d().c(), with bias fixed at 1f; only the anchor
            // varies between instances.
            i(
                anchor.c(),
                d().c(),
                bias = 1f
            )
            j(
                d().e(),
                d().d()
            )
            n(
                l.a()
            )
        }
    }
}
