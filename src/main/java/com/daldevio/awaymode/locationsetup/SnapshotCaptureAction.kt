/*
 * Stores a ConstraintSetSnapshot built from scope.o().clone() on each call: it seeds start and end
 * while either is empty, and otherwise queues the snapshot on the channel.
 */
package com.daldevio.awaymode.locationsetup

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope

import kotlinx.coroutines.channels.Channel

import unnamed.ConstraintSetSnapshot

class SnapshotCaptureAction(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>
) : () -> Unit {
    override fun invoke() {
        val newState = ConstraintSetSnapshot(scope.o().clone())
        // The first snapshot seeds both start and end; later ones go to the channel.
        if (start.value == null || end.value == null) {
            start.value = newState
            // After seeding, both states hold the same snapshot instance; if either one is later
            // cleared, the next call reseeds both.
            end.value = start.value
        } else {
            // trySend never suspends and its result is not checked, so a snapshot the channel
            // cannot accept at that moment is dropped.
            channel.trySend(newState)
        }
    }
}
