/*
 * Supplies a constraint block that links a composable's top, start and end to the parent. With no
 * bottom link, the composable sits at the top, centered horizontally.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.ConstrainScope

class CenterConstraintsBlock : (ConstrainScope) -> Unit{
    private fun applyCenterConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyCenterConstraints(constrainAs)
    }
}
