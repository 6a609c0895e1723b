/*
 * Calls n.a on scope.a() against anchor.f(), then the two w.b calls with scope.d(). Unlike
 * EndAnchorConstraint, it leaves l unset.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

class ParentEndConstraint(
    private val anchor: g,
) : (f) -> Unit {
    fun applyConstraints(scope: f) {
        n.a(scope.a(), anchor.f())
        w.b(scope.e(), scope.d().e())
        w.b(scope.c(), scope.d().d())
    }

    override fun invoke(scope: f) = applyConstraints(scope)
}
