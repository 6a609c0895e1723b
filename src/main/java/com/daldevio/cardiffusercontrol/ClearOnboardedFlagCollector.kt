/*
 * Reacts to a notification flow: any Success, whatever its payload, triggers the controller's
 * unclaim-success handler, while errors and other notifications are ignored.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.base.entities.Notification
import kotlinx.coroutines.flow.FlowCollector

class ClearOnboardedFlagCollector(private val controller : CarDiffuserController) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        if(value is Notification.Success<*>){
            controller.onCarDiffuserUnClaimSuccess()
        }
    }
}
