/*
 * Supplies a constraint block whose top anchor depends on the primary-layout flag and on whether
 * the entity is hidden, while start and end always link to the parent. The same margin is applied
 * to whichever top anchor is chosen.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

class ConditionalTopConstraintsBlock(
    private val isPrimaryLayout: Boolean,
    private val entity: ScheduleSetupEntity,
    private val primaryReference: ConstrainedLayoutReference,
    private val margin: Dp,
    private val secondaryReference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    private fun applyConditionalConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            // A hidden entity anchors below primaryReference only in the primary layout. A visible
            // entity always anchors below secondaryReference, whatever the flag.
            if (isPrimaryLayout && entity.isHidden()) {
                top.linkTo(
                    anchor = primaryReference.bottom,
                    margin = margin
                )
            } else if (!entity.isHidden()) {
                top.linkTo(
                    anchor = secondaryReference.bottom,
                    margin = margin
                )
            } else {
                // Reached only when the entity is hidden and isPrimaryLayout is false.
                top.linkTo(
                    anchor = parent.top,
                    margin = margin
                )
            }
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyConditionalConstraints(constrainAs)
    }
}
