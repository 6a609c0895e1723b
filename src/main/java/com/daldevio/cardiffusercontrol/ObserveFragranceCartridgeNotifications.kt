/*
 * Reacts to fragrance-cartridge notifications from the car diffuser. Errors only set a failure
 * flag, and successes are dropped while the screen is in OTA or the diffuser is not connected.
 * Status 1 means a cartridge is present: its code and runtime are stored, events are logged,
 * details are fetched or queued for reconnect, and the details command is scheduled. Any other
 * status clears the fragrance fields and banners and reports removal.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.analytics.CarFragranceChangedStatus
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.FragranceDetailsCommandInfo
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun CarDiffuserController.handleFragranceCartridgeNotification(notification: Notification) {
    when (notification) {
        is Notification.Error -> {
            Timber.e(this, "Notification error [FragranceDetailsCommandInfo]: ${notification.message}")
            // Only the flag is set here; the stored details and banners are left untouched.
            didFragranceNotificationFailed = true
        }
        is Notification.Success<*> -> {
            val isOtaModeBeenExecutingOrCompleted = carDiffuserScreenState.value is BLECarDiffuserScreenState.OTA
            if (isOtaModeBeenExecutingOrCompleted || diffuserConnectionState.value !is BLEDeviceConnectivityState.Connected) return

            // Every success payload for this notification is expected to be a
            // FragranceDetailsResponse.
            val response = notification.response as FragranceDetailsCommandInfo.FragranceDetailsResponse
            // Captured before any update, so onSuccess can tell whether the cartridge changed even
            // when it runs later from the id callback.
            val previousFragranceCode = diffuserDetailsData.value.fragranceCode
            // This local snapshot shadows the property. The removal branch copies from it, and the
            // scheduled path reads the stored cartridge id from it.
            val diffuserDetailsData = diffuserDetailsData.value
            // True when shouldLogConnectEvent is false. Only then are change or removal log
            // entries tagged ADDED or REMOVED; otherwise the status is null.
            val requestHasNotBeenMadeBefore = !shouldLogConnectEvent

            when (response.status) {
                1 -> {
                    suspend fun onSuccess(id: String?, isAdvertiseDataUpdate: Boolean) {
                        if (shouldLogConnectEvent) logEventOnSuccessfullyEstablishedConnection()

                        // A literal NULL or BIST fragrance is stored as UKNC, which later turns on
                        // the UNKNOWN_FRAGRANCE banner. Any other value, null included, passes
                        // through unchanged.
                        val code = response.fragrance.let {
                            if (it != "NULL" && it != "BIST") it
                            else "UKNC"
                        }

                        val bist = response.fragrance == "BIST"
                        if (bist) Timber.w(this, "BIST code returned by the Car diffuser.")

                        lastFragranceCodeReceivedFromBleNotification = code
                        // A missing runtime is stored as 0 seconds.
                        val cartridgeRunTimeSeconds = response.runtime ?: 0L

                        updateDiffuserDetailsDataNew {
                            it.copy(
                                cartridgeRunTimeSeconds = cartridgeRunTimeSeconds,
                                fragranceCode = code,
                                isConnected = true,
                                fragranceCartridgeId = id,
                            )
                        }

                        // A changed code raises FRAGRANCE_INSERTED, including the first code after
                        // removal set it to null. For PURA_CAR the current intensity is also
                        // requested, passing 250L.
                        if (previousFragranceCode != code) {
                            _carFragranceControlActionNotification.value =
                                CarFragranceControlActionNotification.FRAGRANCE_INSERTED
                            if (diffuserModel == DiffuserModel.PURA_CAR) tryAskForCurrentFragranceIntensity(250L, diffuserConnectionState.value)
                        }

                        if (isAdvertiseDataUpdate) {//Means scheduling has been active.
                            logCarDiffuserDataUpdateEvent(
                                deviceId = getDiffuserId(),
                                fragranceCartridgeId = id.orEmpty(),
                                fragranceWearTime = cartridgeRunTimeSeconds,
                                batteryRemaining = diffuserBatteryDetailsData.value?.level ?: 0,
                            )
                        } else {
                            // Taken when no schedule job existed at notification time. The details
                            // lookup below uses the raw response value rather than the normalized
                            // code, so NULL or BIST are sent as they are.
                            logRemoveOrChangeCarDiffuserFruckEvent(
                                deviceId = diffuserMACAddress.removeColons(),
                                fragranceCode = code,
                                fragranceRunTimeSeconds = cartridgeRunTimeSeconds,
                                fragranceCartridgeId = id,
                                carFragranceChangedStatus = if (requestHasNotBeenMadeBefore) CarFragranceChangedStatus.ADDED
                                else null,
                            )
                            // Without network the lookup is queued as GetFragranceDetails, which
                            // handleNetworkConnectionEvent runs and clears once connectivity
                            // returns.
                            response.fragrance?.let { fragranceCode ->
                                if (_isConnectedToNetwork.value) getFragranceDetails(
                                    fragranceCode = fragranceCode,
                                    displayProgressScreenWhileLoading = false,
                                )
                                else updateBLECommandToExecuteAfterReConnectState(
                                    BLECommandToExecuteAfterReConnect.GetFragranceDetails(
                                        fragranceCode
                                    )
                                )
                            }
                        }

                        scheduleFragranceDetailsCommand()
                    }

                    // With no schedule job, the cartridge id is fetched first and onSuccess runs
                    // on IO, with a missing id passed as an empty string. With a job, the id
                    // already in the snapshot is reused and the event counts as an advertise-data
                    // update.
                    if (getFragranceDetailScheduleJob == null) getFragranceCartridgeId(
                        diffuserConnectionState.value
                    ) { id ->
                        // The id arrives in a plain callback; the reporting it starts suspends.
                        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) { onSuccess(id ?: "", false) }
                    } else onSuccess(diffuserDetailsData.fragranceCartridgeId ?: "", true)
                }

                else -> {
                    // Any status other than 1 is handled as cartridge removal.
                    logRemoveOrChangeCarDiffuserFruckEvent(
                        deviceId = diffuserMACAddress.removeColons(),
                        fragranceCode = null,
                        fragranceRunTimeSeconds = 0L,
                        fragranceCartridgeId = null,
                        carFragranceChangedStatus = if (requestHasNotBeenMadeBefore) CarFragranceChangedStatus.REMOVED
                        else null,
                    )
                    lastFragranceCodeReceivedFromBleNotification = ""
                    // Built from the snapshot taken on entry, so any changes made to the details
                    // during the 100 ms delay are replaced.
                    val data = diffuserDetailsData.copy(
                        fragranceCode = null,
                        cartridgeRunTimeSeconds = 0L,
                        fragranceId = "",
                        brandName = "",
                        fragranceName = "",
                        vialImgUrl = "",
                        bgImgUrl = "",
                        sqImgUrl = "",
                        isConnected = true,
                        fragranceCartridgeId = null
                    )

                    delay(100L)
                    // Both banners are cleared, since with no cartridge neither the low-fragrance
                    // nor the unknown-fragrance banner applies.
                    updateDiffuserControlBannersPriorityList(
                        false,
                        DiffuserControlCarStatusBannersType.FRAGRANCE_LOW,
                    )
                    updateDiffuserControlBannersPriorityList(
                        false,
                        DiffuserControlCarStatusBannersType.UNKNOWN_FRAGRANCE,
                    )

                    updateDiffuserDetailsData(data)
                    updateCarDiffuserImmersiveUiState()
                    resetFragranceDetailSchedule()
                    _carFragranceControlActionNotification.value =
                        CarFragranceControlActionNotification.FRAGRANCE_REMOVED

                    // Here the connect event is logged last, while the status-1 path logs it
                    // first.
                    if (shouldLogConnectEvent) logEventOnSuccessfullyEstablishedConnection()
                }
            }
        }

        else -> Unit
    }
}
