/*
 * Returns a callback that, on each run, clones the scope's constraint set into a snapshot and
 * stores it in start and end or sends it.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

internal fun SnapshotCaptureAction(
        constraintSetScope: ConstraintLayoutScope,
        start: MutableState<ConstraintSetSnapshot?>,
        end: MutableState<ConstraintSetSnapshot?>,
        channel: Channel<ConstraintSetSnapshot>
    ) =
        fun() {
            val constraintSetSnapshot =
                ConstraintSetSnapshot(constraintSetScope.o().clone())
            // The first snapshot seeds both start and end; later ones are sent to the channel
            if (start.value != null && end.value != null) {
                // trySend does not suspend, so a snapshot the channel cannot take at that moment
                // is not delivered.
                channel.trySend(constraintSetSnapshot)
                return
            }
            // Also reached when only one of the two states is set, and then both are overwritten.
            start.value = constraintSetSnapshot
            end.value = start.value
        }
