/*
 * Sets loading, clears the current action, and picks the action for the target bay. It then
 * repeats that action on a fixed interval for as long as the device stays Busy or Connecting. Each
 * pass waits before it calls the action. Any other starting state returns without calling it.
 */
package unnamed

import androidx.compose.runtime.State
import com.daldevio.base.entities.DiffuserBayType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private suspend fun CoroutineScope.cyclingActionCoroutine(
    onSetLoading: () -> Unit,
    onClearAction: () -> Unit,
    targetBayType: DiffuserBayType,
    actionFirst: () -> Unit,
    actionSecond: () -> Unit,
    deviceState: State<DeviceState>
) {
    onSetLoading()
    onClearAction()

    // Every bay type other than FIRST_BAY selects actionSecond.
    val selectedAction = when (targetBayType) {
        DiffuserBayType.FIRST_BAY -> actionFirst
        else -> actionSecond
    }

    // Repeat the selected action for as long as the device stays in the state it started in
    when (deviceState.value) {
        is DeviceState.Busy -> {
            // The state is read again on each pass, so the loop stops after the first call made
            // once the state has changed.
            while (deviceState.value is DeviceState.Busy) {
                delay(3500L)
                selectedAction()
            }
        }
        is DeviceState.Connecting -> {
            while (deviceState.value is DeviceState.Connecting) {
                delay(3700L)
                selectedAction()
            }
        }
        else -> Unit
    }
}
