/*
 * Logs the outcome of a set-running-mode command. On Success it pairs the requested enabled flag
 * with the controller's current motion sensitivity in an accelerometer-settings event. On Error it
 * logs the message under eventId.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.Notification
import kotlinx.coroutines.flow.FlowCollector

class SetRunningModeCollector(private val controller : CarDiffuserController, private val enabled: Boolean, private val eventId: Int) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        when (value) {
            is Notification.Success<*> -> {
                // toInt truncates the stored Float sensitivity, so 3.0f logs as 3 and 2.7f as 2.
                controller.logCarDiffuserAccelerometerSettingsChangedEvent(controller.diffuserMACAddress.removeColons(), controller._diffuserMotionSensitivity.value.toInt(), enabled)
            }
            is Notification.Error -> { controller.logErrorBatchEvent(eventId,value.message) }
            else -> {}
        }
    }
}
