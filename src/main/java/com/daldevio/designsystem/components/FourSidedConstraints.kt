/*
 * Links four anchors of the scope to the four anchors passed to the constructor. The start and end
 * anchors (type i.c) go through w.b, and the top and bottom anchors (type i.b) go through n.a.
 * After these four links, l.a() is passed to both k and n.
 */
package com.daldevio.designsystem.components

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

class FourSidedConstraints(
    private val start: i.c,
    private val end: i.c,
    private val top: i.b,
    private val bottom: i.b,
) {
    operator fun invoke(scope: f) = scope.run {
        w.b(e(), start, 0.0f, 0.0f, 6, null)
        w.b(c(), end, 0.0f, 0.0f, 6, null)
        n.a(a(), top, 0.0f, 0.0f, 6, null)
        n.a(f(), bottom, 0.0f, 0.0f, 6, null)
        k(l.a())
        n(l.a())
    }
}
