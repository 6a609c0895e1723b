/*
 * Maps the notification permission state to a banner whose action label and click action switch
 * together on a single flag. The close button is independent of that flag.
 */
package unnamed

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.daldevio.android.settings.notificationsbanner.NotificationsBannerClickAction
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.designsystem.components.PuraBanner
import com.daldevio.designsystem.components.PuraPermissionState

/**
 * The settings tab's banner asking for the notification permission. Once the system no longer shows the request
 * (DISABLED), the action leads to the system settings instead; the close button dismisses the banner.
 */
@Composable
fun NotificationsBanner(
    permissionState: PuraPermissionState?,
    onNotificationsBannerAction: (NotificationsBannerClickAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null state, or any status other than DISABLED, counts as still requestable: the banner
    // shows the enable label and sends ENABLE. Only DISABLED switches to the open-settings label
    // and VIEW_SETTINGS.
    val opensSettings = permissionState?.permissionStatus == PermissionStatusEnum.DISABLED
    // The label and the click action both read the same opensSettings value, so within one
    // composition the text shown always matches the action sent. Closing sends DISMISS whatever
    // the status.
    PuraBanner(
        title = stringResource(R.string.permission_notification_title),
        description = stringResource(R.string.permission_notification_message),
        actionButtonText = stringResource(if (opensSettings) R.string.permission_open_system_settings else R.string.global_enable),
        onActionClick = {
            onNotificationsBannerAction(
                if (opensSettings) NotificationsBannerClickAction.VIEW_SETTINGS else NotificationsBannerClickAction.ENABLE,
            )
        },
        backgroundColor = colorResource(R.color.system_information_light),
        modifier = modifier,
        leadingIcon = { Icon(ImageVector.vectorResource(R.drawable.ic_enable_notifications), contentDescription = null) },
        onCloseClick = { onNotificationsBannerAction(NotificationsBannerClickAction.DISMISS) },
    )
}
