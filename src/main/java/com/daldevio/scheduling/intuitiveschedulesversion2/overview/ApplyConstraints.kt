/*
 * A shared function over f: calls f(), passes c() and d().d() to w.b, then hands l.b() to n.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.w

internal val ApplyConstraints: (f) -> Unit = { constraints ->
  constraints.f()
  w.b(constraints.c(), constraints.d().d(), 0f, 0f, 6, null)
  constraints.n(l.b())
}
