/*
 * Holds one guide and, when invoked with a scope, makes an f.i link from guide.c() to d().c(),
 * then an f.j link between two anchors of d(), then passes l.a() to n.
 */
package com.daldevio.designsystem.components

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l

class CenteredButtonConstraints(
    private val guide: g,
) {
    operator fun invoke(scope: f) = scope.run {
        // This is the one call here with a nonzero float, 1.0f, in its last float slot; f.j passes
        // 0.0f in every slot.
        f.i(this, guide.c(), d().c(), 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 60, null)
        f.j(this, d().e(), d().d(), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124, null)
        n(l.a())
    }
}
