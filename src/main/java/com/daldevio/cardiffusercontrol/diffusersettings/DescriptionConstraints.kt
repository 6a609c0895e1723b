package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

/**
 * Constrain block linking an element to [startGuideline] and [endGuideline],
 * and vertically to [reference] and to the parent.
 * */
class DescriptionConstraints(
    private val startGuideline: i.c,
    private val endGuideline: i.c,
    private val reference: g,
) : Function1<f, Unit> {
    override fun invoke(scope: f) {
        w.b(scope.e(), startGuideline, 0.0f, 0.0f, 6, null)
        w.b(scope.c(), endGuideline, 0.0f, 0.0f, 6, null)
        // This mirrors TitleConstraints. The reference takes the first vertical link and the
        // parent the second, which is the reverse of the title block.
        n.a(scope.f(), reference.c(), 0.0f, 0.0f, 6, null)
        n.a(scope.a(), scope.d().c(), 0.0f, 0.0f, 6, null)
        scope.n(l.Companion.a())
    }
}
