/*
 * Semantics block that, when applied to a SemanticsPropertyReceiver, hands its stored
 * ConstraintMeasurer to ConstraintSemantics.setMeasurer.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import unnamed.ConstraintMeasurer
import unnamed.ConstraintSemantics

class DiffuserInfoContentSemantics(
    private val measurer: ConstraintMeasurer,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        ConstraintSemantics.setMeasurer(receiver, measurer)
    }
}
