/*
 * Sealed set of connection states: three stateless objects and two error cases, one holding a
 * BLEConnectivityErrorState, the other a message.
 */
package unnamed

import com.daldevio.base.entities.BLEConnectivityErrorState

sealed interface BleConnectionState {
    data object Initial : BleConnectionState
    data object Progress : BleConnectionState
    data object OnboardingComplete : BleConnectionState
    data class BLEError(val bleConnectivityErrorState: BLEConnectivityErrorState) : BleConnectionState
    data class Error(val message: String) : BleConnectionState
}
