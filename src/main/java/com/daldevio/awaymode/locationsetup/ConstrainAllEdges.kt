/*
 * A stateless layout block that ties four accessors of its receiver to accessors of receiver.d(),
 * two through n.a and two through w.b, all with zero margins, then passes l.a() to both n and k.
 */
package com.daldevio.awaymode.locationsetup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

internal object ConstrainAllEdges : (f) -> Unit {
    override fun invoke(constrainAs: f) {
        // Trailing arguments: margin, gone margin, default-argument mask, marker
        n.a(constrainAs.f(), constrainAs.d().f(), 0.0f, 0.0f, 6, null)
        n.a(constrainAs.a(), constrainAs.d().c(), 0.0f, 0.0f, 6, null)
        w.b(constrainAs.e(), constrainAs.d().e(), 0.0f, 0.0f, 6, null)
        w.b(constrainAs.c(), constrainAs.d().d(), 0.0f, 0.0f, 6, null)
        constrainAs.n(l.a())
        constrainAs.k(l.a())
    }
}
