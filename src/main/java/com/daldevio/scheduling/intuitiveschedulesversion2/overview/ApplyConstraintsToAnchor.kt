/*
 * A callable over f that holds one g anchor. Each invoke passes e() with d().e() to w.b, then c()
 * with anchor.e(), and finally passes 0f to l.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.w

internal class ApplyConstraintsToAnchor(private val anchor: g) : (f) -> Unit {
  override fun invoke(constraints: f) {
    w.b(constraints.e(), constraints.d().e(), 0f, 0f, 6, null)
    w.b(
      constraints.c(),
      anchor.e(),
      0f,
      0f,
      6,
      null
    )
    constraints.l(0f)

  }

}
