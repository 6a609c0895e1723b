package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.g

// Links horizontally between the reference's anchor and the parent's with a bias of 1,
// and vertically between the parent's top and bottom.
class GuideCenterConstraint(
    private val guide: g
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyConstraints(scope)
    }

    fun applyConstraints(scope: ConstrainScope) {
        // bias = 1.0f puts the element fully against the second anchor given. The next call keeps
        // the default bias of 0.5.
        scope.linkTo(guide.c(), scope.d().c(), bias = 1.0f)
        scope.linkTo(scope.d().e(), scope.d().d())
        scope.n(Dimension.Companion.a())
    }
}
