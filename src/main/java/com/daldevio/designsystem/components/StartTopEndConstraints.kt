/*
 * A stateless object that, when invoked with a scope of type f, makes two w.b calls and one n.a
 * call, each tying an anchor of the scope to an anchor of d().
 */
package com.daldevio.designsystem.components

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

object StartTopEndConstraints {
    operator fun invoke(scope: f) = scope.run {
        w.b(e(), d().e(), 0.0f, 0.0f, 6, null)
        w.b(c(), d().d(), 0.0f, 0.0f, 6, null)
        n.a(a(), d().c(), 0.0f, 0.0f, 6, null)
    }
}
