/*
 * Adds constraint layout semantics to a node by passing its properties, together with the
 * measurer, to ConstraintSemantics.applyMeasurer.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import unnamed.ConstraintMeasurer
import unnamed.ConstraintSemantics

class InitialProgressSemantics(
    private val measurer: ConstraintMeasurer
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        ConstraintSemantics.applyMeasurer(properties, measurer)
    }
}
