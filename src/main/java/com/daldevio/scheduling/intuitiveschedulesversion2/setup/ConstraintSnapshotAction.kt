/*
 * Each call captures the layout scope's current constraint set as a snapshot. The first snapshot
 * goes into both start and end, and each later one is offered to the channel.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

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
        val snap = ConstraintSetSnapshot(scope.o().clone())
        // The first snapshot fills both states; later ones are queued on the channel.
        if (start.value == null || end.value == null) {
            start.value = snap
            // end is read back from start, so both hold the same snapshot object.
            end.value = start.value
        } else {
            // trySend does not suspend; if the channel cannot accept the element, this snapshot is
            // dropped.
            channel.trySend(snap)
        }
    }
}
