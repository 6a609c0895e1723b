/*
 * A stateless object that, when invoked with a scope of type f, makes one n.a call and two w.b
 * calls, each tying an anchor of the scope to an anchor of d().
 */
package com.daldevio.designsystem.components

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

object EndTopBottomConstraints {
    operator fun invoke(scope: f) = scope.run {
        n.a(f(), d().f(), 0.0f, 0.0f, 6, null)
        w.b(e(), d().e(), 0.0f, 0.0f, 6, null)
        w.b(c(), d().d(), 0.0f, 0.0f, 6, null)
    }
}
