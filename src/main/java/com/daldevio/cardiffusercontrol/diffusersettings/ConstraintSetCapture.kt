/*
 * Each call snapshots a clone of the scope's constraint set: the first fills start and end, and
 * later ones go to the channel.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

private class ConstraintSetCapture (
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>,
) : () -> Unit {
    override fun invoke() {
        val snapshot = ConstraintSetSnapshot(set = scope.o().clone())
        // If either state is still null, both get this same snapshot.
        if (start.value == null || end.value == null) {
            start.value = snapshot
            end.value = start.value
        } else {
            // trySend never suspends, so a snapshot the channel refuses is dropped.
            channel.trySend(snapshot)
        }
    }
}
