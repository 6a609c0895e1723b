package com.daldevio.cardiffusercontrol.main

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l

class ConstraintBelowAnchor(
    private val anchor: g,
    private val targetAnchor: g,
) : Function1<f, Unit> {
    override operator fun invoke(scope: f) {
        scope.e().b(scope.d().e())
        scope.c().b(scope.d().d())
        scope.i(anchor.c(), targetAnchor.f())
        scope.n(l.a())
    }
}
