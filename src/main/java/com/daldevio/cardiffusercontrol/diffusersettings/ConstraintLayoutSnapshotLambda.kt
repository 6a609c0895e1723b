/*
 * Clones the value scope.o() returns into a new ConstraintSetSnapshot on every call, then updates
 * the shared state or the channel.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

// The first snapshot seeds start and end; later ones are sent to the channel.
class ConstraintLayoutSnapshotLambda(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>
) : () -> Unit {
    override fun invoke() {
        val clone = scope.o().clone()
        val scopeSnapShot = ConstraintSetSnapshot(clone)
        // If either state is null, both are set to the same snapshot, so start and end are equal
        // right after seeding.
        if (start.value == null || end.value == null) {
            start.value = scopeSnapShot
            end.value = start.value
        } else {
            // trySend returns at once without suspending, so this can run from plain
            // non-suspending code.
            channel.trySend(scopeSnapShot)
        }
    }
}
