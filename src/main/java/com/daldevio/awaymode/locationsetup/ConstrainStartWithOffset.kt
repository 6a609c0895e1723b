/*
 * Links a() to d().c() and f() to field.f(), then passes l.a() to k, with field and offset fixed
 * at construction.
 */
package com.daldevio.awaymode.locationsetup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n

internal class ConstrainStartWithOffset(
    private val field: g,
    private val offset: Float
) : (f) -> Unit {

    override fun invoke(constrainAs: f) {
        // Trailing arguments: margin, gone margin, default-argument mask, marker
        n.a(constrainAs.a(), constrainAs.d().c(), 0.0f, 0.0f, 6, null)
        // This is the only call here that passes offset as the margin, with a mask of 4 instead of
        // 6.
        n.a(constrainAs.f(), field.f(), offset, 0.0f, 4, null)
        constrainAs.k(l.a())
    }
}
