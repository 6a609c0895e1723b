/*
 * Asks a connected diffuser for its fragrance cartridge id and reports the outcome through two
 * callbacks, with a 5000 ms limit. The command is built for the current firmware version and
 * executed, then the first characteristic-changed notification for its response is awaited. A
 * matching success stores the id in the diffuser details and passes it to onResult. Failure paths
 * call onError and then onResult(null).
 */
package unnamed

import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.services.GetFragranceCartridgeIdCommandInfo
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeout

class FragranceCartridgeIdTimeout(
    private val onError: (Exception) -> Unit,
    private val onResult: (String?) -> Unit,
    private val viewModel: CarBaseViewModel,
    private val state: BLEDeviceConnectivityState
) {
    suspend operator fun invoke() {
        try {
            // Timeout cancellation, a failed cast of state or response type, and any other
            // exception thrown inside all land in the catch below.
            withTimeout(5000) {
                // No command, no notification or an unexpected response counts as a missing result
                if (!requestCartridgeId()) {
                    onError(NullPointerException())
                    onResult(null)
                }
            }
        } catch (e: Exception) {
            onError(e)
            onResult(null)
        }
    }

    private suspend fun requestCartridgeId(): Boolean {
        val commandInfo = viewModel.carDiffuserManager.createGetFragranceCartridgeIdCommand(
            state as BLEDeviceConnectivityState.Connected,
            viewModel.diffuserDetailsFlow.value.firmwareVersion
        ) ?: return false

        // The response type must be Notify; any other type throws ClassCastException, which invoke
        // reports as an error.
        val responseNotificationInfo = (commandInfo.responseType as ResponseType.Notify<*>).info

        viewModel.carDiffuserManager.executeCommand(
            state as BLEDeviceConnectivityState.Connected,
            commandInfo
        )
        // Only the first notification is read. An empty flow, or a success whose response is not a
        // cartridge-id response, returns false. An error notification reports itself and returns
        // true, so invoke does not report it again.
        viewModel.carDiffuserManager.acquireCharacteristicChangedNotification(
            responseNotificationInfo
        ).firstOrNull()?.let { notification ->
            when (notification) {
                is Notification.Success -> {
                    (notification.response as? GetFragranceCartridgeIdCommandInfo.GetFragranceCartridgeIdResponse)?.let {
                        viewModel.updateDiffuserDetails { dd ->
                            withCartridgeId(it, dd)
                        }
                        onResult(it.id)
                    }?: return false
                }
                is Notification.Error -> {
                    onError(Exception(notification.message))
                    onResult(null)
                }
                else -> {
                }
            }
        } ?: return false

        return true
    }

    fun withCartridgeId(
        response: GetFragranceCartridgeIdCommandInfo.GetFragranceCartridgeIdResponse,
        dd: DiffuserDetailsData
    ) = dd.copy(
        cartridgeId = response.id
    )
}
