/*
 * A callable over f that holds an anchor and an offset. Invoke passes e() with d().e() to w.b. It
 * then passes c() with anchor.e(), the stored offset and 4, and finally gives 0f to l.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.w

internal class ApplyConstraintsWithOffset(private val anchor: g, private val offset: Float) : (f) -> Unit {
  override fun invoke(constraints: f) {
    w.b(constraints.e(), constraints.d().e(), 0f, 0f, 6, null)
    w.b(
      constraints.c(),
      anchor.e(),
      offset,
      0f,
      4,
      null
    )
    constraints.l(0f)

  }

}
