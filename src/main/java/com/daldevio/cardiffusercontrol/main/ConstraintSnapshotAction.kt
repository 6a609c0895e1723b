/*
 * Wraps a clone of the scope's constraint set from o() in a ConstraintSetSnapshot. The first
 * capture, while start or end is still null, seeds both states with that same snapshot; every
 * later capture goes to the channel instead of replacing the states.
 */
package com.daldevio.cardiffusercontrol.main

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
        // trySend does not suspend, so this works from a plain callback; its result is not
        // checked.
        if (start.value == null || end.value == null) {
            start.value = snap
            end.value = start.value
        } else channel.trySend(snap)
    }
}
