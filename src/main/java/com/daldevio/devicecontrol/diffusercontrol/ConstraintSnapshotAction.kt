/*
 * Captures the current constraint set of a ConstraintLayoutScope as a ConstraintSetSnapshot. It
 * sends the snapshot either into the start and end states or into a channel, depending on whether
 * both states are already filled.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

class ConstraintSnapshotAction(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>,
) : () -> Unit {

    override fun invoke() {
        capture()
    }

    fun capture() {
        val snapshot = ConstraintSetSnapshot(scope.o().clone())
        // The first snapshot seeds both start and end; later ones are sent through the channel.
        if (start.value == null || end.value == null) {
            start.value = snapshot
            end.value = start.value
        } else {
            // trySend does not suspend; if the channel cannot take the value right now, the
            // snapshot is not delivered and capture still returns normally.
            channel.trySend(snapshot)
        }
    }
}
