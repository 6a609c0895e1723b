package unnamed

import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType

/**
 * Receives the taps on the permission rows of the permissions screen, with the row's type and current status.
 */
interface PermissionActionHandler {
    fun onPermissionAction(permissionType: PermissionType, permissionStatus: PermissionStatusEnum)
}
