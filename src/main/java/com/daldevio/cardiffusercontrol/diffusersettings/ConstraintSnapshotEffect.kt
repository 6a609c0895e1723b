/*
 * A side-effect callback that clones the result of scope.o() into a new ConstraintSetSnapshot. The
 * first call fills the start and end holders, and each later call offers the snapshot to the
 * channel.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

class ConstraintSnapshotEffect(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>,
) : () -> Unit {
    override fun invoke() {
        val state = ConstraintSetSnapshot(scope.o().clone())

        // The first snapshot seeds both states; later ones are sent to the channel
        if (start.value != null && end.value != null) {
            // trySend does not suspend, and its result is ignored, so a snapshot that the channel
            // cannot accept is dropped.
            channel.trySend(state)
        } else {
            // This branch also runs when only one of the two holders is set, and it overwrites
            // both.
            start.value = state
            // end gets the same snapshot instance as start.
            end.value = start.value
        }
    }
}
