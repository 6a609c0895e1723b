/*
 * Turns running mode notifications into controller state. A Success carrying a
 * GetRunningModeResponse sets the running-mode flag. An Error is logged under eventId, and other
 * notifications are ignored.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.services.GetRunningModeCommandInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class RunningModeCollector(private val controller : CarDiffuserController,private val eventId : Int) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        when (value) {
            is Notification.Success<*> -> {
                val response = value.response
                if (response is GetRunningModeCommandInfo.GetRunningModeResponse) {
                    // Only mode 0 counts as enabled. For example, mode 0 gives true, while mode 1
                    // or any other value gives false.
                    val enabled = response.mode == 0
                    controller._diffuserRunningModeMode.update { enabled }
                }
            }
            is Notification.Error -> { controller.logErrorBatchEvent(eventId,value.message) }
            else -> {}
        }
    }

}
