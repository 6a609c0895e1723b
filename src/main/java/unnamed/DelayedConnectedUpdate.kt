/*
 * Waits delayMillis, then reports the stored state to the controller as connected; the cast throws
 * ClassCastException if the state is not Connected.
 */
package unnamed

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import kotlinx.coroutines.delay

class DelayedConnectedUpdate(
    private val delayMillis: Long,
    private val controller: CarDiffuserController,
    private val state: BLEDeviceConnectivityState
) {
    suspend operator fun invoke() {
        delay(delayMillis)
        controller.onConnected(state as BLEDeviceConnectivityState.Connected)
    }
}
