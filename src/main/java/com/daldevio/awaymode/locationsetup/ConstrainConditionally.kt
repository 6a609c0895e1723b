/*
 * Lays out its receiver from the state captured at construction, so a state change needs a new
 * instance to take effect.
 */
package com.daldevio.awaymode.locationsetup

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

internal class ConstrainConditionally(
    private val state: AwayModeLocationSetupState,
    private val anchor: i.b
) : (f) -> Unit {

    override fun invoke(constrainAs: f) {
        // Trailing arguments: margin, gone margin, default-argument mask, marker
        w.b(constrainAs.e(), constrainAs.d().e(), 0.0f, 0.0f, 6, null)
        w.b(constrainAs.c(), constrainAs.d().d(), 0.0f, 0.0f, 6, null)
        n.a(constrainAs.a(), constrainAs.d().c(), 0.0f, 0.0f, 6, null)

        // Only LocationSearchState links f() to anchor; in any other state f() gets no link here.
        if (state is AwayModeLocationSetupState.LocationSearchState) {
            n.a(constrainAs.f(), anchor, 0.0f, 0.0f, 6, null)
        }

        constrainAs.n(l.a())
        // Example: LocationSearchState gives k(l.a()), matching the n call, while
        // LocationSaveState or any other state gives k(l.b()).
        constrainAs.k(
            if (state is AwayModeLocationSetupState.LocationSearchState) {
                l.a()
            } else {
                l.b()
            }
        )
    }
}
