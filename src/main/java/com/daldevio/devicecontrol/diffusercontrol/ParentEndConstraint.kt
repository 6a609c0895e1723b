/*
 * Aligns a composable's top with a sibling's top and its end with the parent's end. With no start
 * or bottom link, its size comes from its own measurement and each axis is pinned by one edge.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ParentEndConstraint(
    private val sibling: ConstrainedLayoutReference,
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(sibling.top)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
