/*
 * Follows the same steps as delayedFlagCoroutine. The panel always snaps to targetValue and
 * doneFlag always becomes true. The bay snap and pendingFlag happen only for a connecting or
 * connected device.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.delayedFlagCoroutineAlt(
    bayFlow: Animatable<Float, AnimationVector1D>,
    targetValue: Float,
    panelFlow: Animatable<Float, AnimationVector1D>,
    deviceState: State<DeviceState>,
    doneFlag: MutableState<Boolean>,
    pendingFlag: MutableState<Boolean>
) {
    // The state is captured once. A change while the snaps suspend does not switch the branch that
    // was chosen.
    val current = deviceState.value
    if (current is DeviceState.Connecting || current is DeviceState.Connected) {
        bayFlow.snapTo(targetValue)
        panelFlow.snapTo(targetValue)
        doneFlag.value = true
        pendingFlag.value = true
    } else {
        panelFlow.snapTo(targetValue)
        doneFlag.value = true
    }
}
