/*
 * Invoking it on any scope does nothing and leaves the scope unchanged.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.f

internal object EmptyConstraint : (f) -> Unit {
    override fun invoke(constrainScope: f) {}
}
