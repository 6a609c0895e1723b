package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

/**
 * Constrain block linking an element to [startGuideline] and [endGuideline],
 * and vertically to the parent and to [reference].
 * */
class TitleConstraints(
    private val startGuideline: i.c,
    private val endGuideline: i.c,
    private val reference: g,
) : Function1<f, Unit> {
    override fun invoke(scope: f) {
        w.b(scope.e(), startGuideline, 0.0f, 0.0f, 6, null)
        w.b(scope.c(), endGuideline, 0.0f, 0.0f, 6, null)
        // This mirrors DescriptionConstraints. The parent and reference swap roles in the two
        // vertical links, and this block uses reference.f() where that one uses reference.c().
        n.a(scope.f(), scope.d().f(), 0.0f, 0.0f, 6, null)
        n.a(scope.a(), reference.f(), 0.0f, 0.0f, 6, null)
        scope.n(l.Companion.a())
    }
}
