/*
 * Calls n.a on scope.a() against anchor.f(), passes scope.e() and scope.c() with anchor.e() and
 * anchor.d() to w.b, then sets l to 1f.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

class FullAlphaConstraint(
    private val anchor: g,
) : (f) -> Unit {
    fun applyConstraints(scope: f) {
        n.a(scope.a(), anchor.f())
        w.b(scope.e(), anchor.e())
        // EndAnchorConstraint pairs scope.c() with scope.d().d() here instead.
        w.b(scope.c(), anchor.d())
        scope.l(1f)
    }

    override fun invoke(scope: f) = applyConstraints(scope)
}
