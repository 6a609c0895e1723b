/*
 * Takes a constraint-set snapshot each time it runs. The first snapshot fills both the start and
 * end states, and later ones are queued on the channel.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope

import kotlinx.coroutines.channels.Channel

import unnamed.ConstraintSetSnapshot

class SnapshotSideEffect(private val scope: ConstraintLayoutScope, private val startConstraintSetSnapshot: MutableState<ConstraintSetSnapshot?>, private val endConstraintSetSnapshot: MutableState<ConstraintSetSnapshot?>, private val constraintSetSnapshotChannel: Channel<ConstraintSetSnapshot>) : () -> Unit {
    override fun invoke() {
        val snapshot = ConstraintSetSnapshot(
            constraintSet =
                scope.o().clone(),
        )
        if (startConstraintSetSnapshot.value != null && endConstraintSetSnapshot.value != null) {
            // trySend never suspends; if the channel refuses the element, the failure result is
            // ignored and the snapshot is lost.
            constraintSetSnapshotChannel.trySend(element = snapshot)
        } else {
            startConstraintSetSnapshot.value = snapshot
            // Start and end share one instance, so the first run shows no difference between them.
            endConstraintSetSnapshot.value = startConstraintSetSnapshot.value
        }
    }
}
