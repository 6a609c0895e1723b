/*
 * Builds a Compose screen that lists the app's runtime permissions with their current status and
 * lets the user act on each one. PermissionsSettingsScreen creates one PermissionLauncher per
 * permission the OS level supports. It also keeps a separate notification status state, filled
 * from the notification launcher on API 33+ and from a lifecycle observer reading
 * NotificationManagerCompat below that. A row tap flows through resolvePermissionStatus, which
 * reads the current status, into handlePermissionStatusChange. That step either launches a runtime
 * request or stores the type in a pending state that shows OpenPermissionSettingsDialog. Request
 * results and dialog choices are logged as AppViewModel analytics events.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.base.R
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.PermissionsScreenEvent
import com.daldevio.base.analytics.getAnalyticsPermissionEvent
import com.daldevio.base.analytics.getAnalyticsPermissionPrimer
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import org.koin.androidx.compose.koinViewModel

/**
 * Maps the request outcome to a two-way PermissionState, where only GRANTED counts as true, so
 * DENIED and DISABLED both log as not granted. The event is logged with place SETTING, and the
 * function is called from the launch callback in handlePermissionStatusChange.
 */
fun trackPermissionSetting(viewModel: AppViewModel, permissionType: PermissionType, newPermissionStatus: PermissionStatusEnum) {
    val permissionState = PermissionState.getState(newPermissionStatus == PermissionStatusEnum.GRANTED)
    viewModel.logAnalyticsEvent(getAnalyticsPermissionEvent(permissionType, permissionState, PermissionPlace.SETTING))
}

/**
 * Reads, at tap time, the status of the tapped row and passes it on together with the type;
 * despite its name, onNotificationStatus receives every type, not only notifications. Location,
 * camera and Bluetooth ask their launchers, and a missing Bluetooth launcher counts as DISABLED.
 */
private fun resolvePermissionStatus(locationPermissionLauncher: PermissionLauncher, cameraPermissionLauncher: PermissionLauncher, bluetoothPermissionLauncher: PermissionLauncher?, onNotificationStatus: (PermissionType, PermissionStatusEnum) -> Unit, permissionStatus: MutableState<PermissionStatusEnum>, permissionType: PermissionType) {
    // The else branch only catches LOCATION_WITH_BACKGROUND, the one PermissionType value (as the
    // exhaustive when in getPermissionIconRes shows) that has no row on this screen.
    val status =
        when (permissionType) {
            PermissionType.LOCATION -> locationPermissionLauncher.status()

            PermissionType.CAMERA -> cameraPermissionLauncher.status()

            PermissionType.BLUETOOTH -> bluetoothPermissionLauncher?.status() ?: PermissionStatusEnum.DISABLED
            // Notifications read the shared state kept by the LaunchedEffect or the lifecycle
            // observer, because below API 33 there is no notification launcher to ask.
            PermissionType.NOTIFICATION -> permissionStatus.value
            else -> PermissionStatusEnum.DISABLED
        }
    onNotificationStatus(permissionType, status)
}

/**
 * Body of the DisposableEffect in PermissionsSettingsScreen: registers the notification observer
 * on the owner's lifecycle and returns a result whose dispose removes it. As a result, a new
 * lifecycleOwner key or leaving composition does not leave an old observer writing into
 * permissionStatus.
 */
private fun observeLifecycleForPermissions(
    lifecycleOwner: LifecycleOwner,
    notificationManagerCompat: NotificationManagerCompat,
    permissionStatus: MutableState<PermissionStatusEnum>,
    effectScope: DisposableEffectScope
) = effectScope.run {
    val observer = asyncJob(lifecycleOwner, notificationManagerCompat, permissionStatus)
    // Adding an observer to a lifecycle that is already started replays the missed events, so
    // ON_START reaches it at once and the initial DISABLED value is corrected on the first pass,
    // not only on the next return to the screen.
    lifecycleOwner.lifecycle.addObserver(observer)
    object : DisposableEffectResult {
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Builds the observer that re-reads notification settings each time the owner starts, which covers
 * coming back from the system settings opened by onPrimerAccepted. On API 33+ it never writes,
 * leaving the state to the launcher.
 */
private fun asyncJob(
    lifecycleOwner: LifecycleOwner,
    notificationManagerCompat: NotificationManagerCompat,
    permissionStatus: MutableState<PermissionStatusEnum>
): LifecycleEventObserver = LifecycleEventObserver { _, event ->
    // Below API 33 there is no runtime notification permission, so the status follows the system settings
    if (event == Lifecycle.Event.ON_START && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        // Writes only GRANTED or DISABLED, never DENIED, so below API 33 the notification row
        // shows either the disable or the enable label.
        permissionStatus.value = if (notificationManagerCompat.areNotificationsFullyEnabled())
            PermissionStatusEnum.GRANTED else
            PermissionStatusEnum.DISABLED
    }
}

/**
 * Draws one permission row: icon, a one-line title taking the remaining width, an action label
 * chosen by status, and an optional chevron. The clickable modifier comes after padding, so the
 * tap area is the inner region inside the padding.
 */
@Composable
private fun ItemPermissionSettings(
    permissionType: PermissionType,
    permissionStatus: PermissionStatusEnum,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = AppTheme.dimens.screenPadding, vertical = AppTheme.dimens.spacingMedium)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(getPermissionIconRes(permissionType)),
            contentDescription = stringResource(R.string.cd_permissions_screen_item_icon)
        )
        Text(
            text = getPermissionTitle(permissionType),
            modifier = Modifier
                .weight(1f)
                .padding(start = AppTheme.dimens.spacingLarge, end = AppTheme.dimens.spacingMedium),
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.body
        )
        // GRANTED shows the disable label, DISABLED the enable label and DENIED the request label;
        // the when has no else, so these three are every PermissionStatusEnum value.
        Text(
            text = when (permissionStatus) {
                PermissionStatusEnum.GRANTED -> stringResource(R.string.fragment_permissions_disable)
                PermissionStatusEnum.DISABLED -> stringResource(R.string.fragment_permissions_enable)
                PermissionStatusEnum.DENIED -> stringResource(R.string.fragment_permissions_request)
            },
            modifier = Modifier.padding(end = AppTheme.dimens.spacingXLarge),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.caption.copy(color = AppTheme.colors.onSurfaceVariant),
        )
        // The chevron marks rows whose tap opens the settings dialog; DENIED rows launch an in-app
        // request instead, as handlePermissionStatusChange decides.
        if (permissionStatus != PermissionStatusEnum.DENIED) {
            Image(
                painter = painterResource(DrawableIds.ic_chevron_right),
                contentDescription = "",
                modifier = Modifier.size(dimensionResource(DimensionResources.permissions_screen_item_icon_size)),
                colorFilter = ColorFilter.tint(AppTheme.colors.onSurfaceVariant)
            )
        }
    }
}

/**
 * Stateless layout of the list: every row reports only its type through onNotificationStatus, and
 * the caller decides what a tap means. Launcher statuses are read during composition, while the
 * notification status arrives as a plain value.
 */
@Composable
fun PermissionsScreenContent(
    locationPermissionLauncher: PermissionLauncher,
    cameraPermissionLauncher: PermissionLauncher,
    bluetoothPermissionLauncher: PermissionLauncher?,
    notificationPermissionStatus: PermissionStatusEnum,
    onNotificationStatus: (PermissionType) -> Unit,
    onClickBackButton: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
    ) {
        TopNavigationBar(
            onNavigationClick = onClickBackButton,
            title = stringResource(R.string.title_permissions),
        )
        Spacer(Modifier.height(AppTheme.dimens.spacingLarge))
        ItemPermissionSettings(PermissionType.LOCATION, locationPermissionLauncher.status(), { onNotificationStatus(PermissionType.LOCATION) })
        ItemPermissionSettings(PermissionType.CAMERA, cameraPermissionLauncher.status(), { onNotificationStatus(PermissionType.CAMERA) })
        // The Bluetooth row is omitted when no launcher exists, which PermissionsSettingsScreen
        // arranges below API 31.
        bluetoothPermissionLauncher?.let {
            ItemPermissionSettings(PermissionType.BLUETOOTH, it.status(), { onNotificationStatus(PermissionType.BLUETOOTH) })
        }
        ItemPermissionSettings(PermissionType.NOTIFICATION, notificationPermissionStatus, { onNotificationStatus(PermissionType.NOTIFICATION) })
        Spacer(Modifier.height(AppTheme.dimens.spacingLarge))
    }
}

/**
 * Dialog offering to open the system settings for the given permission.
 */
@Composable
private fun OpenPermissionSettingsDialog(
    permissionType: PermissionType,
    onOpenSettings: () -> Unit,
    onDismiss: () -> Unit
) {
    // Resolved once and formatted into both the dialog title and message strings.
    val permissionTitle = getPermissionTitle(permissionType)
    AppDialog(onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppTheme.dimens.screenPadding, vertical = AppTheme.dimens.spacingMedium)
        ) {
            Text(
                text = stringResource(R.string.fragment_permissions_settings_dialog_title, permissionTitle),
                style = AppTheme.typography.title,
            )
            Spacer(Modifier.height(AppTheme.dimens.spacingMedium))
            Text(
                text = stringResource(R.string.fragment_permissions_settings_dialog_message, permissionTitle),
                style = AppTheme.typography.body,
            )
            Spacer(Modifier.height(AppTheme.dimens.spacingXXLarge))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel calls the same onDismiss that AppDialog receives, so both ways of closing
                // log a declined primer and clear the pending type.
                Box(
                    modifier = Modifier
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.global_cancel),
                        style = AppTheme.typography.button,
                    )
                }
                Spacer(Modifier.width(AppTheme.dimens.screenPadding))
                Box(
                    modifier = Modifier
                        .padding(horizontal = AppTheme.dimens.spacingLarge)
                        .clickable(onClick = onOpenSettings),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.permission_open_system_settings),
                        style = AppTheme.typography.button,
                    )
                }
            }
        }
    }
}

/**
 * Permission settings screen listing each permission with its status.
 * Requests a permission that was denied so far; otherwise offers to open the app's system settings.
 */
@Composable
fun PermissionsSettingsScreen(
    onNavigationCommand: (NavigationCommands) -> Unit,

    modifier: Modifier = Modifier,
    viewModel: AppViewModel = koinViewModel()
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    AnalyticsScreenLog(PermissionsScreenEvent(), lifecycleOwner)

    // Permission Launcher
    val cameraPermissionLauncher = rememberPermissionLauncher(PermissionType.CAMERA)
    val locationPermissionLauncher = rememberPermissionLauncher(PermissionType.LOCATION)
    // Bluetooth permission launcher for API 31+
    val bluetoothPermissionLauncher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        rememberPermissionLauncher(PermissionType.BLUETOOTH)
    } else {
        null
    }
    // Notification runtime permission exists only from API 33, so older versions get no launcher
    // and rely on the lifecycle observer instead.
    val notificationPermissionLauncher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        rememberPermissionLauncher(PermissionType.NOTIFICATION)
    } else {
        null
    }

    val context = LocalContext.current
    val notificationCompat = remember(context) { NotificationManagerCompat.from(context) }
    // Single source for the notification row's status; starts as DISABLED until the launcher
    // effect or the ON_START observer sets it.
    val notificationStatus = remember { mutableStateOf(PermissionStatusEnum.DISABLED) }
    val currentNotificationStatus = notificationPermissionLauncher?.status()
    // Keyed on the launcher status read in this composition, so the effect reruns and copies the
    // new value whenever it changes; below API 33 the key stays null and the block does nothing.
    LaunchedEffect(currentNotificationStatus) {
        notificationPermissionLauncher?.status()?.let {
            notificationStatus.value = it
        }
    }

    // Keyed on lifecycleOwner, so a new owner disposes the old observer and registers a fresh one.
    DisposableEffect(lifecycleOwner) {
        observeLifecycleForPermissions(lifecycleOwner, notificationCompat, notificationStatus, this)
    }
    // Type whose settings dialog is showing, with null hiding it; set by
    // handlePermissionStatusChange and cleared by onPrimerAccepted and onPrimerDeclined.
    val pendingPrimerPermissionType = remember { mutableStateOf<PermissionType?>(null) }
    // Second half of a row tap: receives the type plus the status resolvePermissionStatus read,
    // and decides between a runtime request and the settings dialog.
    val permissionStatusProvider = { permType: PermissionType, provider: PermissionStatusEnum ->
        handlePermissionStatusChange(
            locationLauncher = locationPermissionLauncher,
            cameraLauncher = cameraPermissionLauncher,
            bluetoothLauncher = bluetoothPermissionLauncher,
            notificationLauncher = notificationPermissionLauncher,
            pendingPrimerType = pendingPrimerPermissionType,
            viewModel = viewModel,
            permissionType = permType,
            permissionStatus = provider
        )
    }

    AppThemeProvider {
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .then(modifier),
            containerColor = AppTheme.colors.background,
        ) { contentPadding ->
            PermissionsScreenContent(
                locationPermissionLauncher,
                cameraPermissionLauncher,
                bluetoothPermissionLauncher,
                notificationStatus.value,
                { permissionType ->
                    resolvePermissionStatus(
                        locationPermissionLauncher = locationPermissionLauncher,
                        cameraPermissionLauncher = cameraPermissionLauncher,
                        bluetoothPermissionLauncher = bluetoothPermissionLauncher,
                        onNotificationStatus = permissionStatusProvider,
                        permissionStatus = notificationStatus,
                        permissionType = permissionType
                    )
                },
                { onNavigationCommand(NavigationCommands.GoBack) },
                Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
            )

            // Copied into a local so the dialog callbacks keep this non-null type even after the
            // state is cleared.
            val pendingType = pendingPrimerPermissionType.value
            if (pendingType != null) {
                OpenPermissionSettingsDialog(
                    permissionType = pendingType,
                    onOpenSettings = {
                        onPrimerAccepted(
                            viewModel = viewModel,
                            permissionType = pendingType,
                            context = context,
                            primerState = pendingPrimerPermissionType
                        )
                    },
                    onDismiss = {
                        onPrimerDeclined(
                            viewModel = viewModel,
                            permissionType = pendingType,
                            primerState = pendingPrimerPermissionType
                        )
                    }
                )
            }
        }
    }
}

/**
 * The when has no else, so these five branches cover every PermissionType; the background-location
 * variant reuses the plain location icon.
 */
@Composable
private fun getPermissionIconRes(permissionType: PermissionType): Int = when (permissionType) {
    PermissionType.LOCATION -> IconDrawables.ic_location_bold
    PermissionType.CAMERA -> IconDrawables.ic_camera_small
    PermissionType.BLUETOOTH -> IconDrawables.ic_nearby_devices_small
    PermissionType.NOTIFICATION -> DrawableIds.ic_notifications
    PermissionType.LOCATION_WITH_BACKGROUND -> IconDrawables.ic_location_bold
}

/**
 * Logs the primer as accepted, opens the app's system settings, then clears the pending type so
 * the dialog closes. On return, the ON_START observer refreshes the notification status below API
 * 33.
 */
private fun onPrimerAccepted(
    viewModel: AppViewModel,
    permissionType: PermissionType,
    context: Context,
    primerState: MutableState<PermissionType?>
) {
    viewModel.logAnalyticsEvent(getAnalyticsPermissionPrimer(permissionType, PermissionState.getState(true)))
    AppSettingsIntentBuilder.openAppSettings(context)
    primerState.value = null
}

/**
 * Logs the primer as declined and clears the pending type so the dialog closes; no settings screen
 * is opened.
 */
private fun onPrimerDeclined(
    viewModel: AppViewModel,
    permissionType: PermissionType,
    primerState: MutableState<PermissionType?>
) {
    viewModel.logAnalyticsEvent(getAnalyticsPermissionPrimer(permissionType, PermissionState.getState(false)))
    primerState.value = null
}

/**
 * Chooses the action for a tapped row: GRANTED and DISABLED both show the settings dialog,
 * matching the disable and enable labels, while DENIED triggers an in-app request through the
 * matching launcher.
 */
private fun handlePermissionStatusChange(
    locationLauncher: PermissionLauncher,
    cameraLauncher: PermissionLauncher,
    bluetoothLauncher: PermissionLauncher?,
    notificationLauncher: PermissionLauncher?,
    pendingPrimerType: MutableState<PermissionType?>,
    viewModel: AppViewModel,
    permissionType: PermissionType,
    permissionStatus: PermissionStatusEnum
) {
    when (permissionStatus) {
        PermissionStatusEnum.GRANTED -> {
            pendingPrimerType.value = permissionType
        }
        PermissionStatusEnum.DENIED -> {
            // Below API 33 notifications have no runtime request, so even a DENIED status falls
            // back to the settings dialog.
            if (permissionType == PermissionType.NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                pendingPrimerType.value = permissionType
            } else {
                // A null launcher, as for LOCATION_WITH_BACKGROUND or Bluetooth below API 31,
                // means the tap does nothing.
                val launcher = when (permissionType) {
                    PermissionType.LOCATION -> locationLauncher
                    PermissionType.CAMERA -> cameraLauncher
                    PermissionType.BLUETOOTH -> bluetoothLauncher
                    PermissionType.NOTIFICATION -> notificationLauncher
                    else -> null
                }
                // Only the request result is logged here; this callback does not write any
                // displayed status.
                launcher?.launch { status ->
                    trackPermissionSetting(viewModel, permissionType, status)
                }
            }
        }

        PermissionStatusEnum.DISABLED -> {
            pendingPrimerType.value = permissionType
        }
    }
}

/**
 * True only when app notifications are on and, from API 26, no channel is blocked. Example: two
 * channels with one at IMPORTANCE_NONE gives false; with no channels at all, all() returns true,
 * so the result is true.
 */
private fun NotificationManagerCompat.areNotificationsFullyEnabled(): Boolean {
    val isNotification = areNotificationsEnabled()

    if (!isNotification) return false

    // Before API 26 notification channels do not exist, so the app-level switch decides alone.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true

    return this.notificationChannels.all { it.importance != NotificationManager.IMPORTANCE_NONE }
}

/**
 * Title used by rows and the dialog; the background-location variant shares the plain location
 * title.
 */
@Composable
private fun getPermissionTitle(permissionType: PermissionType): String = when (permissionType) {
    PermissionType.LOCATION -> stringResource(R.string.fragment_permissions_location)
    PermissionType.CAMERA -> stringResource(R.string.fragment_permissions_camera)
    PermissionType.BLUETOOTH -> stringResource(R.string.fragment_permissions_bluetooth)
    PermissionType.NOTIFICATION -> stringResource(R.string.fragment_permissions_notifications)
    PermissionType.LOCATION_WITH_BACKGROUND -> stringResource(R.string.fragment_permissions_location)
}
