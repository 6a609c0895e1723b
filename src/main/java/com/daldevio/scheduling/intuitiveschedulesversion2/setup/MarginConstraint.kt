/*
 * Calls n.a on scope.f() against anchor.c() with margin, then passes scope.e() and scope.c() with
 * scope.d().e() and scope.d().d() to w.b.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

class MarginConstraint(
    private val anchor: g,
    private val margin: Float,
) : (f) -> Unit {
    fun applyConstraints(scope: f) {
        // StartAnchorConstraint makes this call without a margin argument.
        n.a(scope.f(), anchor.c(), margin)
        w.b(scope.e(), scope.d().e())
        w.b(scope.c(), scope.d().d())
    }

    override fun invoke(scope: f) = applyConstraints(scope)
}
