/*
 * Constraint block that places a child at the parent's top, above leftAnchor, and across the span
 * between rightAnchor's end and leftAnchor's start.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class RowChainConstraints(
    private val leftAnchor: ConstrainedLayoutReference,
    private val rightAnchor: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top)
        bottom.linkTo(leftAnchor.top)
        // Start follows rightAnchor's end and end follows leftAnchor's start, so rightAnchor lies
        // on the start side.
        start.linkTo(rightAnchor.end)
        end.linkTo(leftAnchor.start)
    }
}
