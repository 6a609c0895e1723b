/*
 * Holds one permission item for each of location, camera, Bluetooth and notification. Callers read
 * or update a permission's status by type. LOCATION_WITH_BACKGROUND has no item of its own and
 * resolves to the location item, so both types share one status.
 */
package unnamed

import android.app.Application
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.baseui.viewmodel.BaseViewModel

class PermissionViewModel(application: Application) : BaseViewModel(application) {
    private val locationPermission = PermissionItem(PermissionType.LOCATION)
    private val cameraPermission = PermissionItem(PermissionType.CAMERA)
    private val bluetoothPermission = PermissionItem(PermissionType.BLUETOOTH)
    private val notificationPermission = PermissionItem(PermissionType.NOTIFICATION)

    /**
     * As a when expression over the enum it must be exhaustive, so adding a PermissionType entry
     * requires a branch here.
     */
    fun getPermission(permissionType: PermissionType): PermissionItem {
        return when (permissionType) {
            PermissionType.LOCATION -> locationPermission
            PermissionType.CAMERA -> cameraPermission
            PermissionType.BLUETOOTH -> bluetoothPermission
            PermissionType.NOTIFICATION -> notificationPermission
            PermissionType.LOCATION_WITH_BACKGROUND -> locationPermission
        }
    }

    /**
     * Writes into the same items returned by getPermission. Setting LOCATION_WITH_BACKGROUND
     * overwrites the plain location status too, and the reverse also holds.
     */
    fun setPermissionStatus(permissionType: PermissionType, permissionStatus: PermissionStatusEnum) {
        when (permissionType) {
            PermissionType.LOCATION -> locationPermission.status.set(permissionStatus)
            PermissionType.CAMERA -> cameraPermission.status.set(permissionStatus)
            PermissionType.BLUETOOTH -> bluetoothPermission.status.set(permissionStatus)
            PermissionType.NOTIFICATION -> notificationPermission.status.set(permissionStatus)
            PermissionType.LOCATION_WITH_BACKGROUND -> locationPermission.status.set(permissionStatus)
        }
    }

    /**
     * Returns the same instance for the view model's lifetime, so holders see later status
     * changes.
     */
    fun getLocationPermission(): PermissionItem {
        return locationPermission
    }

    fun getCameraPermission(): PermissionItem {
        return cameraPermission
    }

    fun getBluetoothPermission(): PermissionItem {
        return bluetoothPermission
    }

    fun getNotificationPermission(): PermissionItem {
        return notificationPermission
    }
}
