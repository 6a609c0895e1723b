/*
 * No-op constraint object; each invocation returns at once without reading or changing the scope
 * passed in.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object NoConstraintsFourth : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyNoConstraintsFourth(scope)
    }

    private fun applyNoConstraintsFourth(scope: ConstrainScope) {
    }
}
