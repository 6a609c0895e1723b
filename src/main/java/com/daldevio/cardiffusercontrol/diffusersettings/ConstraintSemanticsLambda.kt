/*
 * Semantics block for the constraint layout. It stores the ConstraintMeasurer on the receiver
 * through ConstraintSemantics.setMeasurer.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

import unnamed.ConstraintMeasurer
import unnamed.ConstraintSemantics

class ConstraintSemanticsLambda(private val measurer: ConstraintMeasurer) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(applySemantics: SemanticsPropertyReceiver) {
        ConstraintSemantics.setMeasurer(applySemantics, measurer)
    }
}
