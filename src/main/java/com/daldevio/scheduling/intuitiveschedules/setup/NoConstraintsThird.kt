/*
 * Another empty constraint block; it returns without touching the scope and keeps no state between
 * calls.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object NoConstraintsThird : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyNoConstraintsThird(scope)
    }

    private fun applyNoConstraintsThird(scope: ConstrainScope) {
    }
}
