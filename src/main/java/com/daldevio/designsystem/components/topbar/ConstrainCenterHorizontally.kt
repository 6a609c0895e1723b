/*
 * Shared constraint block that stretches a child between the parent's start and end edges and
 * centers it vertically at its wrapped height.
 */
package com.daldevio.designsystem.components.topbar

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

object ConstrainCenterHorizontally : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            end.linkTo(parent.end)
            start.linkTo(parent.start)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            height = Dimension.wrapContent
            // Because both horizontal edges link to the parent, fillToConstraints makes the child
            // exactly as wide as the parent.
            width = Dimension.fillToConstraints
        }
    }
}
