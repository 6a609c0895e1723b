/*
 * Turns LED brightness notifications into controller state. A Success carrying a
 * GetLEDBrightnessResponse updates the brightness flow and the diffuser details record, then logs
 * a brightness-changed event keyed by the MAC address without colons. An Error is logged under
 * eventId, and anything else is ignored.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.GetLEDBrightnessCommandInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class LEDBrightnessCollector(private val controller : CarDiffuserController,private val eventId : Int) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        when (value) {
            is Notification.Success<*> -> {
                val response = value.response
                // A Success with any other response type changes nothing.
                if (response is GetLEDBrightnessCommandInfo.GetLEDBrightnessResponse) {
                    // The same modifier, converted to Float, goes to both the flow and the details
                    // record so the two agree.
                    controller._diffuserLEDBrightness.update { response.modifier.toFloat() }
                    controller.updateDiffuserDetailsDataNew { it.copy(ledBrightness = response.modifier.toFloat()) }
                    // The raw modifier is logged, not its Float form.
                    controller.logCarDiffuserLedBrightnessChangedEvent(controller.diffuserMACAddress.removeColons(), response.modifier)
                }
            }
            is Notification.Error -> { controller.logErrorBatchEvent(eventId,value.message) }
            else -> {}
        }
    }
}
