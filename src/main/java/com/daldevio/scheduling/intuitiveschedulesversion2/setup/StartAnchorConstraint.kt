/*
 * Calls n.a on scope.f() against anchor.c() with no margin, then passes scope.e() and scope.c()
 * with scope.d().e() and scope.d().d() to w.b.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

class StartAnchorConstraint(
    private val anchor: g,
) : (f) -> Unit {
    fun applyConstraints(scope: f) {
        n.a(scope.f(), anchor.c())
        w.b(scope.e(), scope.d().e())
        w.b(scope.c(), scope.d().d())
    }

    override fun invoke(scope: f) = applyConstraints(scope)
}
