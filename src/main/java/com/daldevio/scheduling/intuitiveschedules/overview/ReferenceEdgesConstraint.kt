package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g

/**
 * Constrains the element between two anchors of reference, with every margin zero.
 */
internal class ReferenceEdgesConstraint(private val reference: g) : (f) -> Unit {
    override fun invoke(constrainScope: f) {
        constrainScope.run {
            // Mask 124: margins, gone margins and bias keep their defaults.
            f.i(this, reference.f(), reference.c(), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 124, null)
        }
    }
}
