/*
 * Holds a margin and, when invoked, makes six calls on the supplied ConstrainScope, passing the
 * margin to the first two; it keeps no other state.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.l

class TitleConstraintAlt(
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
