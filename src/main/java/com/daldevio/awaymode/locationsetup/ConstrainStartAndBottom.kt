/*
 * Links only two accessors, f() to d().f() through n.a and c() to d().d() through w.b, with zero
 * margins and no call to n or k.
 */
package com.daldevio.awaymode.locationsetup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

internal object ConstrainStartAndBottom : (f) -> Unit {
    override fun invoke(constrainAs: f) {
        // Trailing arguments: margin, gone margin, default-argument mask, marker
        n.a(constrainAs.f(), constrainAs.d().f(), 0.0f, 0.0f, 6, null)
        w.b(constrainAs.c(), constrainAs.d().d(), 0.0f, 0.0f, 6, null)
    }
}
