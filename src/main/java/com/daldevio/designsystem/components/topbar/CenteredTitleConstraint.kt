package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.l

/**
 * Same body as TitleConstraintAlt. margin applies only to the first two links.
 */
class CenteredTitleConstraint(
    private val margin: Dp,
) : Function1<ConstrainScope, Unit> {

    override fun invoke(p1: ConstrainScope) {
        with(p1) {
            e().b(d().e(), margin)
            c().b(d().d(), margin)
            f().a(d().f())
            a().a(d().c())
            n(l.a())
            k(l.b())
        }
    }
}
