/*
 * Constrain block for the logo: links f() of the scope to topAnchor, which AuthHomeContent passes
 * startGuideline, and e() to d().e() with the given margin.
 */
package com.daldevio.auth.home

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.i

internal class LogoTitleConstraint(
    private val topAnchor: i.b,
    private val margin: Dp
) : (f) -> Unit {
    override fun invoke(constrainScope: f) {
        constrainLogoTitle(constrainScope)
    }

    private fun constrainLogoTitle(scope: f) {
        scope.f().linkTo(topAnchor)
        scope.e().linkTo(scope.d().e(), margin = margin)
    }
}
