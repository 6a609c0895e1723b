/*
 * A callable over f that holds two g values. Each invoke passes four pairs to w.b or n.a, where
 * each pair joins a result of f with a result of its own d(), of first or of second. It then
 * passes 1f to m.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

internal class ApplyConstraintsRow(private val first: g, private val second: g) :
  (f) -> Unit {
  override fun invoke(constraints: f) {
    w.b(constraints.c(), constraints.d().d(), 0f, 0f, 6, null)
    n.a(constraints.f(), first.f(), 0f, 0f, 6, null)
    n.a(constraints.a(), second.c(), 0f, 0f, 6, null)
    w.b(constraints.e(), second.d(), 0f, 0f, 6, null)
    constraints.m(1f)
  }
}
