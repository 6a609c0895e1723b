/*
 * Runs after each composition and copies the layout scope's current constraint container into a
 * snapshot. The first copy fills start and end, and each later one is offered to the channel.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope

import kotlinx.coroutines.channels.Channel

import unnamed.ConstraintSetSnapshot

class FragranceSetupPlusScreenConstraintLayoutSideEffect(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>
) : () -> Unit {
    override fun invoke() {
        // Cloning detaches the snapshot from the live container that the next composition resets
        // and rebuilds.
        val snapshot = ConstraintSetSnapshot(scope.containerObject.clone())
        // The first snapshot seeds both start and end; later ones go through the channel
        if (start.value == null || end.value == null) {
            start.value = snapshot
            end.value = start.value
        } else channel.trySend(snapshot)
    }
}
