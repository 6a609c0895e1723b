/*
 * A constrain block that links the constrained item's e() and c() to the two stored anchors and
 * its f() to the given ref's c(), then calls n(l.a()). Its body matches TrailingIconConstraints
 * line for line.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.l

class LeadingIconConstraints(
    private val startGuide: ConstraintLayoutBaseScope.VerticalAnchor,
    private val endGuide: ConstraintLayoutBaseScope.VerticalAnchor,
    private val icon: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            this.e().linkTo(startGuide)
            this.c().linkTo(endGuide)

            this.f().linkTo(icon.c())

            this.n(l.a())
        }
    }
}
