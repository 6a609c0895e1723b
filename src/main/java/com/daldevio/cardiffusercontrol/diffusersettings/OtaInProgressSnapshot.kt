package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

/**
 * Captures a [ConstraintSetSnapshot] of the scope's current constraints. While either slot is
 * still empty the snapshot is stored as both start and end; afterwards every new snapshot is
 * sent to [channel].
 */
class OtaInProgressSnapshot(
    val scope: ConstraintLayoutScope,
    val otaStartSnapshot: MutableState<ConstraintSetSnapshot?>,
    val otaEndSnapshot: MutableState<ConstraintSetSnapshot?>,
    val channel: Channel<ConstraintSetSnapshot>,
) : () -> Unit {
    override fun invoke() {
        val captured = ConstraintSetSnapshot(
            constraintSet = scope.o().clone()
        )
        // Only after both slots are filled do captures go to the channel; trySend never suspends,
        // so a full or closed channel drops the snapshot.
        if (otaStartSnapshot.value != null && otaEndSnapshot.value != null) {
            channel.trySend(captured)
            return
        }
        // The first capture fills both slots with the same object.
        otaStartSnapshot.value = captured
        otaEndSnapshot.value = otaStartSnapshot.value
    }
}
