/*
 * Works as a constraint lambda: invoking it with a ConstrainScope runs three linkTo calls and then
 * sets two Dimension values.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.i

class WallConstraintBlock(
    private val anchor: i.b
) : (ConstrainScope) -> Unit {
    override fun invoke(constraintScope: ConstrainScope) {
        applyConstraints(constraintScope)
    }

    private fun applyConstraints(constraintScope: ConstrainScope) {
        with(constraintScope) {
            e().linkTo(d().e())
            c().linkTo(d().d())
            // Only this link uses the anchor given at construction; the two links above use
            // members of the scope itself.
            a().linkTo(anchor)

            n(Dimension.a())
            k(Dimension.b())
        }
    }
}
