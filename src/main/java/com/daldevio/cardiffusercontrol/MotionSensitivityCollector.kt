/*
 * Turns motion sensitivity notifications into controller state. A Success carrying a
 * GetMotionSensitivityResponse stores its sens value as a Float in the controller's sensitivity
 * flow. An Error is logged under eventId, and other notifications are ignored.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.GetMotionSensitivityCommandInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class MotionSensitivityCollector(private val controller : CarDiffuserController,private val eventId : Int) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        when (value) {
            is Notification.Success<*> -> {
                val response = value.response
                if (response is GetMotionSensitivityCommandInfo.GetMotionSensitivityResponse) {
                    // SetRunningModeCollector reads this value back with toInt when logging, so a
                    // whole-number sens survives the round trip.
                    controller._diffuserMotionSensitivity.update { response.sens.toFloat() }
                }
            }
            is Notification.Error -> { controller.logErrorBatchEvent(eventId,value.message) }
            else -> {}
        }
    }

}
