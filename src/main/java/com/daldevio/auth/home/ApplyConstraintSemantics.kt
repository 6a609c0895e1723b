/*
 * Adapts a ConstraintMeasurer into a semantics block: when Compose invokes it with a
 * SemanticsPropertyReceiver, it calls applyMeasurerSemantics on that receiver with the stored
 * measurer.
 */
package com.daldevio.auth.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import unnamed.ConstraintMeasurer
import unnamed.applyMeasurerSemantics

internal class ApplyConstraintSemantics(
    private val measurer: ConstraintMeasurer
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semanticsPropertyReceiver: SemanticsPropertyReceiver) {
        applyConstraintSemantics(semanticsPropertyReceiver)
    }

    private fun applyConstraintSemantics(semanticsPropertyReceiver: SemanticsPropertyReceiver) {
        semanticsPropertyReceiver.applyMeasurerSemantics(measurer)
    }
}
