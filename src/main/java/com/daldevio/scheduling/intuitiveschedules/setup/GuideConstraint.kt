/*
 * Keeps two values and, when invoked with a scope, makes three calls that pair something from the
 * scope with something from the scope or from those values. All three calls use the same trailing
 * arguments; invoke only forwards to constrainToGuides.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

internal class GuideConstraint(
    private val start: g,
    private val end: g
) : (f) -> Unit {

    fun constrainToGuides(scope: f) {
        n.a(scope.f(), start.f(), 0.0f, 0.0f, 6, null)
        w.b(scope.c(), scope.d().d(), 0.0f, 0.0f, 6, null)
        n.a(scope.a(), end.c(), 0.0f, 0.0f, 6, null)
    }

    override fun invoke(scope: f) {
        constrainToGuides(scope)
    }
}
