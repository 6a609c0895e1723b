/*
 * Runs as the SideEffect of ConstraintLayoutContentLambda, snapshotting a clone of what scope.o()
 * returns after each composition.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

// The first snapshot seeds start and end; later ones are sent to the channel.
class ConstraintLayoutSnapshotSideEffect(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>
)
    : () -> Unit {
    override fun invoke() {

        val scopeSnapShot = ConstraintSetSnapshot(
            scope.o().clone()
        )
        // A null in either state reseeds both with this one snapshot, leaving start and end equal.
        if (start.value == null || end.value == null) {
            start.value = scopeSnapShot
            end.value = start.value
        } else {
            // trySend does not suspend, which keeps this callable from a non-suspending side
            // effect.
            channel.trySend(scopeSnapShot)
        }
    }
}
