/*
 * Stateless object that links two anchors of the receiving scope to the same-named anchors of
 * scope.d(); as an object, one shared instance serves every caller.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object ConstrainEdgesToParentAndSelf : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        constrainEdgesToParentAndSelf(scope)
    }

    private fun constrainEdgesToParentAndSelf(
        scope: ConstrainScope
    ) {
        scope.f().linkTo(scope.d().f())
        scope.e().linkTo(scope.d().e())
    }
}
