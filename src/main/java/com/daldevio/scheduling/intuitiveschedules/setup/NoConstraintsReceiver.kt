/*
 * Stateless no-op: calling it with any ConstrainScope makes no links, sets no dimensions and has
 * no side effects.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope

object NoConstraintsReceiver : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        applyNoConstraintsReceiver(scope)
    }

    private fun applyNoConstraintsReceiver(scope: ConstrainScope) {
        /* nothing */
    }
}
