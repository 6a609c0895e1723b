/*
 * Makes the same links as ConstrainAllEdges for f(), e() and c(), and both n and k get l.a(). The
 * difference is that a() is tied to field.f() instead of receiver.d().c().
 */
package com.daldevio.awaymode.locationsetup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

internal class ConstrainToFieldAndGuide(
    private val field: g
) : (f) -> Unit {

    override fun invoke(constrainAs: f) {
        // Trailing arguments: margin, gone margin, default-argument mask, marker
        n.a(constrainAs.f(), constrainAs.d().f(), 0.0f, 0.0f, 6, null)
        w.b(constrainAs.e(), constrainAs.d().e(), 0.0f, 0.0f, 6, null)
        w.b(constrainAs.c(), constrainAs.d().d(), 0.0f, 0.0f, 6, null)
        n.a(constrainAs.a(), field.f(), 0.0f, 0.0f, 6, null)
        constrainAs.n(l.a())
        constrainAs.k(l.a())
    }
}
