/*
 * Snapshots a cloned constraint set from the layout scope. The first snapshot seeds both the start
 * and end states, and later snapshots are sent to the channel.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

internal class SnapshotAction(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>
) : () -> Unit {
    override fun invoke() {
        val snapshot = ConstraintSetSnapshot(scope.o().clone())
        if (start.value == null || end.value == null) {
            start.value = snapshot
            end.value = snapshot
        } else {
            // trySend returns at once rather than suspending, so invoke can run from plain,
            // non-suspending callers.
            channel.trySend(element = snapshot)
        }
    }

}
