/*
 * Supplies a constraint block that pins bottom, start and end to the parent, then picks the top
 * anchor from the device model and the secondary-layout flag.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupUiState

class PuraPlusConstraintsBlock(
    private val contentState: ScheduleSetupUiState.ContentState,
    private val defaultReference: ConstrainedLayoutReference,
    private val isSecondaryLayout: Boolean,
    private val secondaryReference: ConstrainedLayoutReference,
    private val tertiaryReference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    private fun applyPuraPlusConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            // Any model other than PURA_PLUS anchors the top below defaultReference, and PURA_PLUS
            // with isSecondaryLayout false uses secondaryReference. The early returns leave the
            // function, so each case gets exactly one top link.
            if (contentState.deviceType != DiffuserModel.PURA_PLUS){
                top.linkTo(defaultReference.bottom)
                return
            } else if (!isSecondaryLayout) {
                top.linkTo(secondaryReference.bottom)
                return
            }
            // Reached only for PURA_PLUS when isSecondaryLayout is true.
            top.linkTo(tertiaryReference.bottom)
        }
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyPuraPlusConstraints(constrainAs)
    }
}
