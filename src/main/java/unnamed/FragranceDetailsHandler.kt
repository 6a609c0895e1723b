/*
 * Turns fragrance-details notifications from the car diffuser into controller state. A success
 * notification is dropped while the screen is in OTA or BLE is not Connected. Otherwise status 1
 * goes through withConnectedState into handleFragranceResponse, which records the reported vial
 * code and runtime, while any other status clears the fragrance fields as a removal. The codes
 * written here are what FragranceStateHandler later checks, and a code that cannot be sent while
 * offline is parked as a reconnect command that NetworkStateHandler replays.
 */
package unnamed

import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.FragranceDetailsCommandInfo
import kotlinx.coroutines.delay

class FragranceDetailsHandler(
    private val controller: CarDiffuserController
) {

    suspend fun handle(notification: Notification) {
        when (notification) {
            is Notification.Success -> {
                if (controller.screenStateFlow.value is BLECarDiffuserScreenState.OTA) return
                if (controller.bleConnectivityFlow.value !is BLEDeviceConnectivityState.Connected) return

                // The unchecked cast throws ClassCastException if a Success notification carries
                // any other response type.
                val response = notification.response as FragranceDetailsCommandInfo.FragranceDetailsResponse
                // Captured before any update, so handleFragranceResponse can compare the previous
                // code with the newly reported one.
                val existingFragrance = controller.diffuserDetailsFlow.value.fragranceCode
                val existingDetails = controller.diffuserDetailsFlow.value

                if (response.status == 1) {
                    controller.withConnectedState(controller.bleConnectivityFlow.value) { identifier ->
                        handleFragranceResponse(response, existingFragrance, identifier)
                    }
                } else {
                    // Any status other than 1 is treated as the cartridge being taken out: the
                    // timer is pushed with no code and zero runtime, and the stored code is
                    // emptied.
                    controller.pushFragranceTimer(DeviceIdentifiers.toIdentifier(controller.macAddress), null, 0, null)
                    controller.setFragranceCodeValue("")
                    val updatedDetails = existingDetails.copy(
                        cartridgeRunTimeSeconds = 0L,
                        fragranceCode = "",
                        fragranceName = "",
                        deviceFragranceCode = null,
                        fragranceFlag = false,
                        fragranceBackgroundImage = "",
                        fragranceVialUrl = "",
                        isCartridgeDeviceScanned = true,
                        bgImgUrl = "",
                        brandInfo = "",
                        fragranceMlPerHour = null
                    )
                    // Suspends for 100 ms before the banners and details change, so the calling
                    // coroutine can be paused here.
                    delay(100)
                    controller.updateBanner(
                        isAdd = false,
                        type = DiffuserControlStatusBannersType.FRAGRANCE_LOW
                    )
                    controller.updateBanner(
                        isAdd = false,
                        type = DiffuserControlStatusBannersType.UNKNOWN_FRAGRANCE
                    )
                    // Built from the snapshot read before the delay, so any detail change made
                    // elsewhere during those 100 ms is overwritten.
                    controller.setDiffuserDetails(updatedDetails)
                    controller.fragranceStatusFlow.value = FragranceStatus.FRAGRANCE_REMOVED

                    if (controller.hasReconnectJob()) {
                        controller.clearReconnectJob()
                    }
                }
            }
            is Notification.Error -> {
                AppLog.e(controller, "Notification error [FragranceDetailsCommandInfo]: ${notification.message}")
                controller.setConnectError(true)
            }
        }
    }

    private fun handleFragranceResponse(
        response: FragranceDetailsCommandInfo.FragranceDetailsResponse,
        existingFragrance: String?,
        identifier: String
    ) {
        // A valid response ends any pending reconnect job before the new state is written.
        if (controller.hasReconnectJob()) {
            controller.clearReconnectJob()
        }
        // "NULL" and "BIST" both become "UKNC", the vial code for which FragranceStateHandler
        // shows the unknown-fragrance banner; any other value, including null, passes through
        // unchanged.
        val fragrance = when (response.fragrance) {
            "NULL",
            "BIST" ->
                "UKNC"
            else -> response.fragrance
        }

        if (response.fragrance == "BIST") {
            AppLog.w(controller, "BIST code returned by the Car diffuser.")
        }

        controller.setFragranceCodeValue(fragrance)
        // A missing runtime counts as 0 seconds, and this same value is pushed to the timer below.
        val updatedRuntime = response.runtime ?: 0L
        controller.updateDiffuserDetails { details ->
            details.copy(
                cartridgeRunTimeSeconds = updatedRuntime,
                deviceFragranceCode = fragrance,
                isCartridgeDeviceScanned = true,
                fragranceMlPerHour = identifier
            )
        }

        // Compares mapped codes, so a stored "UKNC" and a new "BIST" count as equal and raise no
        // insert event; only a changed code sets FRAGRANCE_INSERTED, and for PURA_CAR it also
        // waits 250 ms.
        if (existingFragrance != fragrance) {
            controller.fragranceStatusFlow.value = FragranceStatus.FRAGRANCE_INSERTED
            if (controller.diffuserModel == DiffuserModel.PURA_CAR) {
                controller.waitForFragranceInsert(250L)
            }
        }

        controller.pushFragranceTimer(DeviceIdentifiers.toIdentifier(controller.macAddress), fragrance, updatedRuntime, identifier)

        // Uses the raw reported code, not the mapped one, so "BIST" or "NULL" is sent as is, and a
        // null code skips both branches. While offline, the code is stored as GetFragranceDetails
        // and sent once NetworkStateHandler sees the network return.
        response.fragrance?.let {
            if (controller.networkConnectedFlow.value) {
                controller.setFragranceCode(it)
            } else {
                controller.setReconnectCommand(BLECommandToExecuteAfterReConnect.GetFragranceDetails(it))
            }
        }
    }
}
