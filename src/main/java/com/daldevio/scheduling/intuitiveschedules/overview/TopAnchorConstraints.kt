/*
 * Constraint block that pins a child's top to the parent's top and sizes the child's height to its
 * content.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object TopAnchorConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top)
        height = Dimension.wrapContent
    }
}
