/*
 * Semantics block that passes the semantics receiver and the layout's measurer to
 * ConstraintSemantics.applyMeasurerSemantics, so semantics come from the measurer used for layout.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import unnamed.ConstraintMeasurer
import unnamed.ConstraintSemantics

class ConstraintSemanticsAction(private val measurer: ConstraintMeasurer) :
    Function1<SemanticsPropertyReceiver, Unit> {
    override operator fun invoke(state: SemanticsPropertyReceiver) {
        ConstraintSemantics.applyMeasurerSemantics(state, measurer)
    }
}
