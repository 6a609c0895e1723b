/*
 * A function object used as a semantics block. Each invocation forwards the receiver and the held
 * measurer to addSemantics, so the layout's semantics come from that measurer.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import unnamed.ConstraintMeasurer
import unnamed.addSemantics

/**
 * Adds the measurer's semantics to the layout.
 */
internal class ConstraintLayoutSemanticsBlock(
    private val measurer: ConstraintMeasurer
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.addSemantics(measurer)
    }
}
