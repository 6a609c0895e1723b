/*
 * Wraps a measurer in a function object, so a semantics block hands each receiver, together with
 * that measurer, to ConstraintSemantics.applyMeasurer.
 */
package com.daldevio.android.diffuserlist

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import unnamed.ConstraintMeasurer
import unnamed.ConstraintSemantics

class ConstraintSemanticsLambda(private val measurer: ConstraintMeasurer) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        ConstraintSemantics.applyMeasurer(receiver, measurer)
    }
}
