/*
 * Waits on the BLE manager's characteristic-changed notifications for the given info and returns
 * the first one that is a diffuser details response or is not a success at all.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull

class DiffuserDetailsAckResponse(
    private val model: CarBaseViewModel,
    private val notificationInfo: NotificationInfo<out Response>
) {

    suspend operator fun invoke(coroutineScope: CoroutineScope): Notification? {
        // Other successful responses are skipped, while errors and None end the wait; if the flow
        // completes with no match, null is returned.
        return model.bleCarDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo)
            .firstOrNull { notification ->
                (notification is Notification.Success<*> && notification.response is DiffuserDetailsCommandInfo.DiffuserDetailsResponse) ||
                        notification !is Notification.Success<*>
            }
    }
}
