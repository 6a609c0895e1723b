/*
 * Handles BLE notifications as a flow collector and turns fragrance intensity responses into
 * controller updates. Each emitted value goes straight to handleNotification. A successful
 * GetFragranceIntensityResponse maps its ordinal to a fan intensity, sets the controller's
 * intensity and details state, then logs the change under the MAC address with its colons removed.
 * An Error notification is logged as a batch error under the event id given at construction, and
 * any other notification is ignored.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.NotifyFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.bleapi.car.utility.getBLECarDiffuserFanIntensityByOrdinal
import kotlinx.coroutines.flow.FlowCollector

class FragranceIntensityCollector(
    private val diffuserControlManager: CarDiffuserController,
    private val currentMethodEventId: Int
) : FlowCollector<Notification> {
    private suspend fun handleNotification(notification: Notification) {
        when (notification) {
            is Notification.Success<*> -> {
                val response = notification.response
                // A success response of any other type is skipped and is not logged.
                if (response is NotifyFragranceIntensityCommandInfo.GetFragranceIntensityResponse) {
                    val newFanIntensityOrdinal = response.intensity
                    // The mapping can give null, which the fallbacks below handle.
                    val newFanIntensity = newFanIntensityOrdinal.getBLECarDiffuserFanIntensityByOrdinal()
                    val currentFragranceCode = diffuserControlManager.diffuserDetailsData.value.fragranceCode
                    // An OFF intensity is ignored while no fragrance code is set
                    if (currentFragranceCode.isNullOrBlank() && newFanIntensity == BLECarDiffuserFanIntensity.OFF) {
                        return
                    }
                    // An unmapped ordinal is stored as STRONG here, but the details state below is
                    // only changed when the ordinal mapped.
                    diffuserControlManager.updateFragranceIntensity(
                        newFanIntensity ?: BLECarDiffuserFanIntensity.STRONG
                    )
                    newFanIntensity?.let {
                        // Copies the current details so only the intensity and the connected flag
                        // change, with the intensity held as the enum's ordinal converted to a
                        // Float.
                        diffuserControlManager.updateDiffuserDetailsData(
                            diffuserControlManager.diffuserDetailsData.value.copy(
                                fragranceIntensity = newFanIntensity.ordinal.toFloat(),
                                isConnected = true,
                            )
                        )
                    }

                    // Logs the raw ordinal from the response, so this runs even when the ordinal
                    // did not map.
                    diffuserControlManager.logCarDiffuserFanIntensityChangedEvent(
                        diffuserControlManager.diffuserMACAddress.removeColons(),
                        newFanIntensityOrdinal
                    )
                }
            }

            is Notification.Error -> {
                diffuserControlManager.logErrorBatchEvent(currentMethodEventId, notification.message)
            }

            else -> Unit
        }
    }

    override suspend fun emit(value: Notification) {
        handleNotification(value)
    }
}
