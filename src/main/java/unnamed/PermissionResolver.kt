package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.base.R
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType

/**
 * Permission Resolver
 */

/**
 * Function to use for showing AlertDialog with permission disabled by user.
 * @param header header text.
 * @param body body text.
 * @param onDismiss callback for the cancel button and for dismissing dialog.
 * @see [CustomAlertDialog].
 **/
@Composable
fun PermissionDisabledDialog(header: String, body: String, onDismiss: () -> Unit) {
    // Read during composition so the click lambda below can use it later.
    val context = LocalContext.current

    CustomAlertDialog(
        header = header,
        body = body,
        onDismiss = onDismiss,
        positiveButton = {
            AlertDialogButton(
                {
                    context.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            // The "package:" scheme with this app's own package name opens its
                            // details screen in system settings, where the user can re-enable the
                            // permission.
                            data = Uri.parse("package:${context.applicationInfo.packageName}")
                        }
                    )
                },
                title = { Text(text = "App info") }
            )
        },
        negativeButton = {
            AlertDialogButton(
                onDismiss,
                title = { Text(text = "Cancel") }
            )
        }
    )
}

/**
 * Function to use for showing AlertDialog with permission rationale.
 * @param header header text.
 * @param body body text.
 * @param icon Int of Drawable resource.
 * @param onOkClick callback for 'Ok' button.
 * @param onMaybeLaterClick callback for 'Maybe later' button.
 * @param onDismiss callback for dismissing dialog.
 * @see [CustomDialogWithIcon].
 **/
@Composable
fun PermissionRationaleDialog(
    header: String,
    body: String,
    icon: Int?,
    onOkClick: () -> Unit,
    onMaybeLaterClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    CustomDialogWithIcon(
        header = header,
        body = body,
        icon = icon,
        null,
        positiveButtonInfo = ActionItem(stringResource(R.string.global_ok), onOkClick),
        negativeButtonInfo = ActionItem(stringResource(R.string.global_may_be_later), onMaybeLaterClick),
        onDismiss = onDismiss
    )
}

/**
 * Resolving permissions flow
 * @param permissionType PermissionType that should be requested.
 * @param onPermissionsGranted Callback for when permission is granted by user.
 * @param onPermissionsDenied Callback for when permission is denied by user.
 * @param rationaleDialogInfo PermissionDialogInfo for Show rationale dialog.
 * @param disabledDialogInfo PermissionDialogInfo for Permission disabled dialog.
 * @see [PermissionRationaleDialog] or [PermissionDisabledDialog].
 **/
@Composable
fun PermissionResolver(
    permissionType: PermissionType,
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    rationaleDialogInfo: PermissionDialogInfo? = null,
    disabledDialogInfo: PermissionDialogInfo? = null,
    moduleRef: ModuleRef? = null
) {
    val pr = rememberPermissionState(permissionType)
    // Once set, neither dialog is composed again, which removes the rationale dialog while the
    // system request is running.
    var requested by remember { mutableStateOf(false) }
    // Set when the launch result has already reported the grant.
    var grantReported by remember { mutableStateOf(false) }

    if (pr.isGranted) {
        // Keyed on Unit, so this runs once per entry into composition, not on every
        // recomposition. A grant already reported by the launch result is not reported again.
        LaunchedEffect(Unit) { if (!grantReported) onPermissionsGranted() }
    } else {
        if (!requested) {
            if (pr.canRequest) {
                // The flag is set right after launching, so the dialog goes away on the next
                // recomposition. The launch result alone decides between granted and denied.
                val requestPermission = {
                    pr.launchRequest {
                        if (it == PermissionStatusEnum.GRANTED) {
                            grantReported = true
                            onPermissionsGranted()
                        }
                        else onPermissionsDenied()
                    }
                    requested = true
                }
                if (rationaleDialogInfo != null) {
                    val ev = permissionType.toPermissionScreenEvent()
                    // Logged only while the rationale dialog is being shown.
                    AnalyticsScreenLog(ev, LocalLifecycleOwner.current)

                    // Maybe later and dismissal both report denial without setting requested, so
                    // this dialog stays up until the caller stops composing the resolver.
                    PermissionRationaleDialog(
                        rationaleDialogInfo.header,
                        rationaleDialogInfo.body,
                        rationaleDialogInfo.icon,
                        requestPermission,
                        onPermissionsDenied, onPermissionsDenied
                    )
                } else {
                    // Runs after every successful composition without requesting the permission.
                    SideEffect { }
                }
            } else if (disabledDialogInfo != null && pr.status == PermissionStatusEnum.DISABLED) {
                // Shown only when the request cannot be made and the status is DISABLED; any other
                // blocked state composes nothing. Cancel and dismissal report denial.
                PermissionDisabledDialog(disabledDialogInfo.header, disabledDialogInfo.body, onPermissionsDenied)
            }
        }
    }
}
