/*
 * Links one anchor of the scope to guide.c() with margin, then calls the two-argument linkTo with
 * two anchors of scope.d() and no margin. The margin therefore affects only the guide link.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainToGuideWithMargin(
    private val guide: ConstrainedLayoutReference,
    private val margin: Dp
) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        constrainToGuideWithMargin(scope)
    }

    private fun constrainToGuideWithMargin(
        scope: ConstrainScope
    ) {
        scope.f().linkTo(guide.c(), margin)
        scope.linkTo(
            scope.d().e(),
            scope.d().d()
        )
    }
}
