/*
 * A single stateless instance pairs scope.f(), scope.a(), scope.e() and scope.c() with scope.d()
 * members through n.a and w.b.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

object ParentConstraints : (f) -> Unit {
    fun applyConstraints(scope: f) {
        n.a(scope.f(), scope.d().f())
        n.a(scope.a(), scope.d().c())
        w.b(scope.e(), scope.d().e())
        w.b(scope.c(), scope.d().d())
        // n and k each receive their own l.a() result, as l.a() is called twice.
        scope.n(l.a())
        scope.k(l.a())
    }

    override fun invoke(scope: f) = applyConstraints(scope)
}
