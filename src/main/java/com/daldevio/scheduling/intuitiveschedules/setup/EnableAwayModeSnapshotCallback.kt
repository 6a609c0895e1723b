/*
 * Wraps the scope's current constraint set in a ConstraintSetSnapshot and routes it: into start
 * and end while either is null, otherwise into channel.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope

import kotlinx.coroutines.channels.Channel

import unnamed.ConstraintSetSnapshot

internal class EnableAwayModeSnapshotCallback(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>,
) {
    operator fun invoke() {
        val currentSet = scope.containerObject
        val snapshot = ConstraintSetSnapshot(currentSet.clone())

        // The first snapshot seeds both states; later ones are sent through the channel
        if (start.value == null || end.value == null) {
            start.value = snapshot
            end.value = start.value
        } else {
            // Example: the first call stores snapshot A in both states; the next sends B and
            // leaves both at A. Setting either state back to null makes the next call seed both
            // again.
            channel.trySend(snapshot)
        }
    }
}
