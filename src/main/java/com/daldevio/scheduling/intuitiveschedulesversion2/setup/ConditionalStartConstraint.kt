/*
 * Applies one constraint block: n.a is called on scope.f() with margin against an anchor chosen by
 * flag, then two w.b calls pass scope edges and scope.d() members.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

class ConditionalStartConstraint(
    private val flag: Boolean,
    private val first: g,
    private val margin: Float,
    private val second: g,
) : (f) -> Unit {
    fun applyConstraints(scope: f) {
        // A false flag uses first.c() and a true flag uses second.c(); margin and the w.b calls
        // are the same either way.
        if (!flag) {
            n.a(scope.f(), first.c(), margin)
        } else {
            n.a(scope.f(), second.c(), margin)
        }
        w.b(scope.e(), scope.d().e())
        w.b(scope.c(), scope.d().d())
    }

    override fun invoke(scope: f) = applyConstraints(scope)
}
