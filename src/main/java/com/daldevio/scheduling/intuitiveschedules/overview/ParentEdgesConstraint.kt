/*
 * When invoked, makes two w.b calls with zero margins: one pairs the scope's e() with d().e(), and
 * the other pairs c() with d().d().
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.w

internal object ParentEdgesConstraint : (f) -> Unit {
    override fun invoke(constrainScope: f) {
        constrainScope.run {
            // Mask 6: margin and gone margin keep their defaults.
            w.b(e(), d().e(), 0.0f, 0.0f, 6, null)
            w.b(c(), d().d(), 0.0f, 0.0f, 6, null)
        }
    }
}
