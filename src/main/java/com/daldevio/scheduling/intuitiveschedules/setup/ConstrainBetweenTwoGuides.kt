/*
 * Applies three anchor links to the receiving scope: one to an anchor of guide1, one to an anchor
 * of guide2, and one to an anchor reached through scope.d(). Because guide1 and guide2 feed
 * different anchors, swapping them changes the layout.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainBetweenTwoGuides(
    private val guide1: ConstrainedLayoutReference,
    private val guide2: ConstrainedLayoutReference,
): (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        constrainBetweenTwoGuides(scope)
    }

    private fun constrainBetweenTwoGuides(
        scope: ConstrainScope
    ) {
        scope.f().linkTo(guide1.f())
        scope.a().linkTo(guide2.c())
        scope.c().linkTo(scope.d().d())
    }
}
