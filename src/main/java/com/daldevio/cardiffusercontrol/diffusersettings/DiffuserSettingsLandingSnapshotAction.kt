/*
 * Each call captures the current constraint set of a ConstraintLayoutScope and routes it through
 * the shared start/end states or a channel, depending on whether the states are already filled.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

class DiffuserSettingsLandingSnapshotAction(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>
) : () -> Unit {
    override fun invoke() {
        val constraintSet = ConstraintSetSnapshot(scope.o().clone())
        // The first snapshot seeds both states; later ones are handed to the channel.
        if (start.value == null || end.value == null) {
            start.value = constraintSet
            // Both states then point at the same snapshot instance.
            end.value = start.value
        } else {
            // trySend returns at once without suspending, which suits this non-suspending invoke.
            channel.trySend(constraintSet)
        }
    }
}
