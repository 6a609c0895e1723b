/*
 * A constrain block used for the slider row. It links e() and c() to the two anchors and f() to
 * the given ref's c(), then calls n(l.a()). Its body is identical to LeadingIconConstraints apart
 * from the field names.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.l

class TrailingIconConstraints(
    private val startGuide: ConstraintLayoutBaseScope.VerticalAnchor,
    private val endGuide: ConstraintLayoutBaseScope.VerticalAnchor,
    private val iconFromStart: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            this.e().linkTo(startGuide)
            this.c().linkTo(endGuide)

            this.f().linkTo(iconFromStart.c())

            this.n(l.a())
        }
    }
}
