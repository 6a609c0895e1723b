/*
 * Logs the outcome of a set-motion-sensitivity command. On Success it records an
 * accelerometer-settings event with the MAC address without colons, the requested sensitivity
 * value and the current running-mode flag. On Error it logs the message under eventId.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.SetMotionSensitivityCommandInfo
import kotlinx.coroutines.flow.FlowCollector

class SetMotionSensitivityCollector(private val controller : CarDiffuserController, private val sensitivity: SetMotionSensitivityCommandInfo.Sensitivity, private val eventId: Int) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        when (value) {
            is Notification.Success<*> -> {
                // The sensitivity logged is the one given at construction, not read back from the
                // device, and the controller's sensitivity flow is not updated here.
                controller.logCarDiffuserAccelerometerSettingsChangedEvent(controller.diffuserMACAddress.removeColons(), sensitivity.value, controller._diffuserRunningModeMode.value)
            }
            is Notification.Error -> { controller.logErrorBatchEvent(eventId,value.message) }
            else -> {}
        }
    }
}
