/*
 * Holds a margin and, when invoked, makes two w.b calls with it: one pairs c() with b().e(), and
 * the other pairs a() with b().d().
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.w
import unnamed.bnb

internal class ParentEdgesWithMargin(private val margin: Float) : (bnb) -> Unit {
    override fun invoke(constrainScope: bnb) {
        constrainScope.run {
            // Mask 4: only the gone margin keeps its default.
            w.b(c(), b().e(), margin, 0.0f, 4, null)
            w.b(a(), b().d(), margin, 0.0f, 4, null)
        }
    }
}
