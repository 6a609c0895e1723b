package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

/**
 * Constrain block linking an element horizontally to the parent and vertically to [reference].
 * */
class FullWidthConstraints(
    private val reference: g,
) : Function1<f, Unit> {
    override fun invoke(scope: f) {
        w.b(scope.e(), scope.d().e(), 0.0f, 0.0f, 6, null)
        n.a(scope.f(), reference.c(), 0.0f, 0.0f, 6, null)
        w.b(scope.c(), scope.d().d(), 0.0f, 0.0f, 6, null)
        // Unlike the other blocks, this one links the horizontal ends to the parent rather than
        // guidelines, has one vertical link, and uses l.Companion.b().
        scope.n(l.Companion.b())
    }
}
