/*
 * Calls n.a on scope.a() against anchor.f(), passes scope.e() with anchor.e() and scope.c() with
 * scope.d().d() to w.b, then sets l to 0f.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

class EndAnchorConstraint(
    private val anchor: g,
) : (f) -> Unit {
    fun applyConstraints(scope: f) {
        n.a(scope.a(), anchor.f())
        w.b(scope.e(), anchor.e())
        w.b(scope.c(), scope.d().d())
        // FullAlphaConstraint makes the same n.a call but passes 1f here.
        scope.l(0f)
    }

    override fun invoke(scope: f) = applyConstraints(scope)
}
