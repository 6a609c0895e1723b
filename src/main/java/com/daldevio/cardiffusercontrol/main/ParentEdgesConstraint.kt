package com.daldevio.cardiffusercontrol.main

import androidx.constraintlayout.compose.f

/**
 * Holds no state, so one shared instance serves every caller.
 */
object ParentEdgesConstraint : Function1<f, Unit> {
    override operator fun invoke(scope: f) {
        scope.f().a(scope.d().f())
        scope.e().b(scope.d().e())
        scope.c().b(scope.d().d())
    }
}
