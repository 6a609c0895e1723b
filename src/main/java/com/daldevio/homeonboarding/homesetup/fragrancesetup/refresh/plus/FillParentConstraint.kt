package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.constraintlayout.compose.ConstrainScope

// Constraint block linking start, top and bottom to the parent's.
object FillParentConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyConstraints(scope)
    }

    fun applyConstraints(scope: ConstrainScope) {
        // Unlike the class-based blocks, this sets no a() link and makes no n or k sizing calls.
        scope.f().linkTo(scope.d().f())
        scope.e().linkTo(scope.d().e())
        scope.c().linkTo(scope.d().d())
    }
}
