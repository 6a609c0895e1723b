/*
 * Pairs a permission type with an observable grant status and maps the type to the string and
 * drawable shown for it. status starts from the constructor value, or DENIED when none is given,
 * and can be set later so that data-bound views watching it refresh. titleRes and iconRes are
 * worked out again on every read from permissionType, which never changes after construction.
 */
package unnamed

import androidx.databinding.ObservableField
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType

class PermissionItem(
    val permissionType: PermissionType,

    permissionStatus: PermissionStatusEnum = PermissionStatusEnum.DENIED,
) {
    val status: ObservableField<PermissionStatusEnum> = ObservableField(permissionStatus)

    /**
     * This when is used as a value and has no else branch, so it must cover every PermissionType
     * constant, and a new constant will not compile until it is mapped here and in iconRes.
     */
    val titleRes: Int get() {
        return when (permissionType) {
            PermissionType.BLUETOOTH -> {
                R.string.fragment_permissions_bluetooth
            }
            PermissionType.CAMERA -> {
                R.string.fragment_permissions_camera
            }
            PermissionType.LOCATION -> {
                R.string.fragment_permissions_location
            }
            PermissionType.NOTIFICATION -> {
                R.string.fragment_permissions_notifications
            }

            // The background variant reuses the plain location title, so both location permissions
            // show the same label.
            PermissionType.LOCATION_WITH_BACKGROUND -> {
                R.string.fragment_permissions_location
            }
        }
    }

    val iconRes: Int get() {
        return when (permissionType) {
            PermissionType.BLUETOOTH -> {
                R.drawable.ic_nearby_devices_small
            }
            PermissionType.CAMERA -> {
                R.drawable.ic_camera_small
            }
            PermissionType.LOCATION -> {
                R.drawable.ic_location_bold
            }
            PermissionType.NOTIFICATION -> {
                R.drawable.ic_notifications
            }

            // Like the title, the background variant shares the plain location icon.
            PermissionType.LOCATION_WITH_BACKGROUND -> {
                R.drawable.ic_location_bold
            }
        }
    }
}
