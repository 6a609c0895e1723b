/*
 * Constraint block for the swatch preview that links four anchors. It reuses startMargin on two of
 * them and applies topMargin only to the guide link. It then sets two dimensions, one of them a
 * 1:1 ratio from Dimension.ratio.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class ConstrainSwatchPreview(
    private val startMargin: Dp,
    private val guide: ConstrainedLayoutReference,
    private val topMargin: Dp
) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        constrainSwatchPreview(scope)
    }

    private fun constrainSwatchPreview(
        scope: ConstrainScope
    ) {
        scope.e().linkTo(scope.d().e(), startMargin)
        // startMargin is reused here, so both margins always change together; for example, 16.dp
        // gives 16 dp on each of these two links.
        scope.c().linkTo(scope.d().d(), startMargin)
        scope.f().linkTo(guide.c(), topMargin)
        scope.a().linkTo(scope.d().c())
        scope.n(Dimension.a())
        scope.k(Dimension.ratio("1:1"))
    }
}
