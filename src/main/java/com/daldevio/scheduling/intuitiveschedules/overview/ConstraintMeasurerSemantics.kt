/*
 * Adapts a constraint measurer into a semantics lambda, so a layout can pass its measurer to
 * ConstraintSemantics.applySemantics whenever semantics are built.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

import unnamed.ConstraintMeasurer
import unnamed.ConstraintSemantics

@Suppress("ClassName")
// Hands the layout's measurer to the semantics receiver
internal class ConstraintMeasurerSemantics(private val measurer: ConstraintMeasurer) :
    (SemanticsPropertyReceiver) -> Unit {
    /**
     * Each call forwards the given receiver along with the measurer fixed at construction.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) = ConstraintSemantics.applySemantics(
        receiver,
        measurer,
    )
}
