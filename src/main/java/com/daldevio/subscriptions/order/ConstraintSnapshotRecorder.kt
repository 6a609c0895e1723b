/*
 * Records a constraint snapshot from the layout scope each time it is invoked as a function. The
 * first call stores it in both the start and end states, and every later call passes it to the
 * channel instead.
 */
package com.daldevio.subscriptions.order

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

class ConstraintSnapshotRecorder(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>
) : () -> Unit {
    override fun invoke() {
        val constraints = ConstraintSetSnapshot(scope.o().clone())
        // Once both states hold a snapshot, further snapshots are sent through the channel
        if (start.value != null && end.value != null) {
            // trySend does not suspend, so it can be called from this non-suspending invoke.
            channel.trySend(constraints)
            return
        }
        // Both states get the same snapshot object, so after the first call neither is null again.
        start.value = constraints
        end.value = start.value
    }
}
