/*
 * Suspends until the manager delivers the first characteristic-changed notification matching the
 * given info, and returns it, or null if that flow completes without emitting.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun CarDiffuserController.ackResponse(
    scope: CoroutineScope,
    notificationInfo: NotificationInfo<out Response>
): Notification? {
    return bleCarDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo).firstOrNull()
}
