/*
 * Constrain block that aligns a composable vertically with the given reference by linking top to
 * top and bottom to bottom, leaving horizontal placement unset.
 */
package com.daldevio.devicecontrol.timer

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ReferenceConstraintBlock(
    private val reference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(reference.top)
        scope.bottom.linkTo(reference.bottom)
    }
}
