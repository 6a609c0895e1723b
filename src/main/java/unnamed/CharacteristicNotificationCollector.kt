/*
 * Suspends until the controller's manager delivers the first notification for the stored
 * NotificationInfo and returns it, then stops collecting after that one value.
 */
package unnamed

import com.daldevio.bleapi.base.entities.NotificationInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class CharacteristicNotificationCollector(
    private val controller: CarDiffuserController,
    private val info: NotificationInfo
) {
    suspend operator fun invoke(scope: CoroutineScope) =
        controller.carDiffuserManager.acquireCharacteristicChangedNotification(
            notificationInfo = info).first()
}
