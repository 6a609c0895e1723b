/*
 * Holds a margin and, when invoked on a constraint scope, first calls n with l.a(), then makes one
 * f.j call that passes that margin for both of its margin arguments.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.l

internal class CenterWithMarginConstraint(private val margin: Float) : (f) -> Unit {
    override fun invoke(constrainScope: f) {
        constrainScope.run {
            n(l.a())
            // Mask 112: gone margins and bias keep their defaults.
            f.j(this, d().e(), d().d(), margin, margin, 0.0f, 0.0f, 0.0f, 112, null)
        }
    }
}
