/*
 * Renders a permissions settings screen with rows for location, camera, Bluetooth (API 31+ only)
 * and notifications, where each row's action label comes from its current status. A row tap goes
 * through dispatchPermissionStatus, which reads that type's status and hands it to
 * handlePermissionStatus. GRANTED or DISABLED opens a dialog offering the system settings, while
 * DENIED launches a runtime request whose result is logged. Notification status lives in its own
 * MutableState: it starts from NotificationManagerCompat, follows the runtime permission state on
 * API 33+, and is re-read on ON_START below API 33. The settings dialog shows while
 * permissionTypeToShowSettingsDialog holds a type, and both of its buttons log a primer event and
 * then clear it.
 */
package com.daldevio.android.settings.permissions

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
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.ScreenEvents.PermissionsScreenEvent
import com.daldevio.base.analytics.getAnalyticsPermissionEvent
import com.daldevio.base.analytics.getAnalyticsPermissionPrimer
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.baseui.utility.PermissionsHelper
import com.daldevio.baseui.viewmodel.DefaultEmptyViewModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.PuraDialogBox
import com.daldevio.designsystem.components.PuraPermissionState
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.SystemNavigationCommand
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.android.R

/**
 * Each of these four adapters binds one fixed PermissionType to the shared click callback. That
 * lets PermissionsScreenContent hand a single onItemClick to every row.
 */
fun onCameraClick(onItemClick: (PermissionType) -> Unit) {
    onItemClick(PermissionType.CAMERA)
}

fun onBluetoothClick(onItemClick: (PermissionType) -> Unit) {
    onItemClick(PermissionType.BLUETOOTH)
}

fun onNotificationClick(onItemClick: (PermissionType) -> Unit) {
    onItemClick(PermissionType.NOTIFICATION)
}

fun onLocationClick(onItemClick: (PermissionType) -> Unit) {
    onItemClick(PermissionType.LOCATION)
}

/**
 * The Scaffold content calls this during composition, and reading the state's value there makes
 * that scope recompose whenever the notification status changes.
 */
fun getPermissionStatusValue(notificationsPermissionStatus: MutableState<PermissionStatusEnum>): PermissionStatusEnum {
    return notificationsPermissionStatus.value
}

/**
 * Resolves the live status of the tapped type and forwards it to onPermissionStatusResult, which
 * is handlePermissionStatus in the screen. Types matched by the else branch, such as
 * LOCATION_WITH_BACKGROUND, report DISABLED.
 */
fun dispatchPermissionStatus(
    locationPermissionState: PuraPermissionState,
    cameraPermissionState: PuraPermissionState,
    bluetoothPermissionState: PuraPermissionState?,
    onPermissionStatusResult: (PermissionType, PermissionStatusEnum) -> Unit,
    notificationsPermissionStatus: MutableState<PermissionStatusEnum>,
    permissionType: PermissionType
) {
    val permissionStatus = when (permissionType) {
        PermissionType.LOCATION -> locationPermissionState.permissionStatus
        PermissionType.CAMERA -> cameraPermissionState.permissionStatus
        // The Bluetooth state object is null below API 31, so this path reports DISABLED when
        // there is nothing to query.
        PermissionType.BLUETOOTH -> bluetoothPermissionState?.permissionStatus ?: PermissionStatusEnum.DISABLED
        // Notifications read the separate MutableState instead of a permission state object,
        // because that object exists only on API 33+ while the MutableState exists on every level.
        PermissionType.NOTIFICATION -> getPermissionStatusValue(notificationsPermissionStatus)
        else -> PermissionStatusEnum.DISABLED
    }
    onPermissionStatusResult(permissionType, permissionStatus)
}


private fun navigateBack(onNavigationCommand: (SystemNavigationCommand) -> Unit) {
    onNavigationCommand(SystemNavigationCommand.NavigateBack)
}

fun onOpenSettingsClick(
    viewModel: DefaultEmptyViewModel,
    permissionType: PermissionType,
    context: Context,
    permissionTypeToShowSettingsDialog: MutableState<PermissionType?>
) {
    // Logs the primer as accepted before opening the app settings page. The dialog type is then
    // cleared, so the dialog leaves on the next recomposition.
    viewModel.logEvent(getAnalyticsPermissionPrimer(permissionType, PermissionState.getState(true)))
    PermissionsHelper.openAppSettings(context)
    setPermissionTypeValue(permissionTypeToShowSettingsDialog, null)
}

fun onDismissPermissionPrimer(
    viewModel: DefaultEmptyViewModel,
    permissionType: PermissionType,
    permissionTypeToShowSettingsDialog: MutableState<PermissionType?>
) {
    // Logs the primer as declined and clears the dialog type, with no other side effect.
    viewModel.logEvent(getAnalyticsPermissionPrimer(permissionType, PermissionState.getState(false)))
    setPermissionTypeValue(permissionTypeToShowSettingsDialog, null)
}

fun setPermissionStatusValue(
    notificationsPermissionStatus: MutableState<PermissionStatusEnum>,
    permissionStatusValue: PermissionStatusEnum
) {
    notificationsPermissionStatus.value = permissionStatusValue
}

/**
 * Registers an observer that forwards every event to onLifecycleEvent. It returns a
 * LifecycleObserverDisposable so the DisposableEffect removes the observer when its key changes or
 * it leaves composition. Without that, the observer would keep writing to a state the screen no
 * longer shows.
 */
fun DisposableEffectScope.observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    notificationManager: NotificationManagerCompat,
    notificationsPermissionStatus: MutableState<PermissionStatusEnum>
): DisposableEffectResult {
    val observer = LifecycleEventObserver { source, event ->
        onLifecycleEvent(notificationManager, notificationsPermissionStatus, source, event)
    }

    // When the lifecycle is already started, addObserver replays events up to the current state.
    // ON_START therefore arrives at once and the notification status is re-checked immediately.
    lifecycleOwner.lifecycle.addObserver(observer)

    return LifecycleObserverDisposable(lifecycleOwner, observer)
}

/**
 * Reacts only to ON_START below API 33. Example: the user turns notifications off in system
 * settings and returns, ON_START fires, and the status becomes DISABLED. On API 33+ this does
 * nothing, because the LaunchedEffect in the screen syncs from notificationPermissionState
 * instead.
 */
fun onLifecycleEvent(
    notificationManager: NotificationManagerCompat,
    notificationsPermissionStatus: MutableState<PermissionStatusEnum>,
    lifecycleOwner: LifecycleOwner,
    event: Lifecycle.Event
) {
    if (event == Lifecycle.Event.ON_START && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        // Sets GRANTED only when notifications are enabled and, on API 26+, no channel is blocked;
        // otherwise it sets DISABLED.
        setPermissionStatusValue(notificationsPermissionStatus,
            if (areNotificationsGranted(notificationManager)) PermissionStatusEnum.GRANTED else PermissionStatusEnum.DISABLED
        )
    }
}

fun getPermissionTypeValue(permissionTypeToShowSettingsDialog: MutableState<PermissionType?>): PermissionType? {
    return permissionTypeToShowSettingsDialog.value
}

fun setPermissionTypeValue(
    permissionTypeToShowSettingsDialog: MutableState<PermissionType?>,
    permissionTypeValue: PermissionType?
) {
    // Writing a type shows the settings dialog for that type and replaces any type already there;
    // writing null hides the dialog.
    permissionTypeToShowSettingsDialog.value = permissionTypeValue
}

/**
 * Chooses between the settings dialog and a runtime request. GRANTED and DISABLED both show the
 * dialog for the tapped type. DENIED asks for the permission, for example camera DENIED calls
 * cameraPermissionState.launchPermissionRequest and logs the answer with place SETTING.
 */
fun handlePermissionStatus(
    locationPermissionState: PuraPermissionState?,
    cameraPermissionState: PuraPermissionState?,
    bluetoothPermissionState: PuraPermissionState?,
    notificationPermissionState: PuraPermissionState?,
    permissionTypeToShowSettingsDialog: MutableState<PermissionType?>,
    viewModel: DefaultEmptyViewModel,
    permissionType: PermissionType,
    permissionStatus: PermissionStatusEnum
) {
    when (permissionStatus) {
        PermissionStatusEnum.GRANTED, PermissionStatusEnum.DISABLED -> {
            setPermissionTypeValue(permissionTypeToShowSettingsDialog, permissionType)
        }

        PermissionStatusEnum.DENIED -> {
            // Before Tiramisu notifications have no runtime permission, so show the settings dialog instead
            if (permissionType == PermissionType.NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                setPermissionTypeValue(permissionTypeToShowSettingsDialog, permissionType)
                // Returning here makes the dialog the only effect of the tap. Below API 33
                // notificationPermissionState is null anyway, so nothing could be requested.
                return
            }

            // Picks the state object that can launch a request for the tapped type. A null result
            // covers Bluetooth below API 31, notifications below API 33, and any type matched by
            // else; in those cases the safe call below skips the request and the tap has no
            // effect.
            val state: PuraPermissionState? = when (permissionType) {
                PermissionType.LOCATION -> locationPermissionState
                PermissionType.CAMERA -> cameraPermissionState
                PermissionType.BLUETOOTH -> bluetoothPermissionState
                PermissionType.NOTIFICATION -> notificationPermissionState
                else -> null
            }
            // The callback receives the status after the user answers, and only that status is
            // logged. The UI reads each state's permissionStatus directly, so it needs no write
            // here.
            state?.launchPermissionRequest { newStatus ->
                logPermissionResult(viewModel, permissionType, newStatus)
            }
        }
    }
}

fun logPermissionResult(
    viewModel: DefaultEmptyViewModel,
    permissionType: PermissionType,
    newPermissionStatus: PermissionStatusEnum
) {
    // Only GRANTED counts as granted; DENIED and DISABLED are both logged as not granted, with
    // PermissionPlace.SETTING marking this screen as the source.
    viewModel.logEvent(
        getAnalyticsPermissionEvent(
            permissionType,
            PermissionState.getState(newPermissionStatus == PermissionStatusEnum.GRANTED),
            PermissionPlace.SETTING
        )
    )
}

fun updatePermissionStatus(
    notificationsPermissionStatus: MutableState<PermissionStatusEnum>,
    permissionStatus: PermissionStatusEnum
) {
    // Called from the screen's LaunchedEffect. It writes only the Compose state and never requests
    // anything from the system.
    setPermissionStatusValue(notificationsPermissionStatus, permissionStatus)
}

/**
 * Checks the app-level switch first. On API 26+ it also rejects the case where any single channel
 * is blocked. Example: notifications are enabled with two channels, one at IMPORTANCE_NONE, so the
 * result is false. Below API 26 only the app-level switch counts.
 */
fun areNotificationsGranted(notificationManager: NotificationManagerCompat): Boolean {
    if (!notificationManager.areNotificationsEnabled()) return false
    // On Android 8+, verify that no notification channel is set to IMPORTANCE_NONE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channels = notificationManager.notificationChannels
        if (channels.isEmpty()) return true // treat as enabled if no channels exist
        return channels.all { it.importance != NotificationManager.IMPORTANCE_NONE }
    }
    return true
}

@Composable
fun getPermissionIconRes(permissionType: PermissionType): Int {
    // This when has no else branch, so it must cover every PermissionType. Adding a new type fails
    // to compile until it gets an icon here, and LOCATION_WITH_BACKGROUND reuses the location
    // icon.
    return when (permissionType) {
        PermissionType.LOCATION -> R.drawable.ic_location_bold
        PermissionType.CAMERA -> R.drawable.ic_camera_small
        PermissionType.BLUETOOTH -> R.drawable.ic_nearby_devices_small
        PermissionType.NOTIFICATION -> R.drawable.ic_notifications
        PermissionType.LOCATION_WITH_BACKGROUND -> R.drawable.ic_location_bold
    }
}

@Composable
fun getPermissionTitle(permissionType: PermissionType): String {
    // Marked @Composable because stringResource needs composition. As with the icon, every
    // PermissionType must be listed here, and the background-location variant shares the location
    // title.
    return when (permissionType) {
        PermissionType.LOCATION -> stringResource(R.string.fragment_permissions_location)
        PermissionType.CAMERA -> stringResource(R.string.fragment_permissions_camera)
        PermissionType.BLUETOOTH -> stringResource(R.string.fragment_permissions_bluetooth)
        PermissionType.NOTIFICATION -> stringResource(R.string.fragment_permissions_notifications)
        PermissionType.LOCATION_WITH_BACKGROUND -> stringResource(R.string.fragment_permissions_location)
    }
}


@Composable
private fun ItemPermissionSettings(
    permissionType: PermissionType,
    permissionStatus: PermissionStatusEnum,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    with(PuraTheme.globalDimens) {
        // Padding is applied before clickable, so the touch area covers the content inside the
        // padding and excludes the padded margin.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    horizontal = paddingLarge,
                    vertical = paddingNormal
                )
                .clickable(
                    onClick = onClick
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Permission Icon
            Image(
                painter = painterResource(getPermissionIconRes(permissionType)),
                contentDescription = stringResource(R.string.cd_permissions_screen_item_icon),
            )
            // Permission Title
            Text(
                text = getPermissionTitle(permissionType),
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = PuraTheme.globalDimens.paddingSmall,
                        end = PuraTheme.globalDimens.paddingNormal
                    ),
                style = PuraTheme.typography.body,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                textAlign = TextAlign.Start
            )
            // Action text
            val actionText = when (permissionStatus) {
                // GRANTED shows the disable label, DISABLED shows enable and DENIED shows request.
                // Because this when is an expression, a new PermissionStatusEnum value would need
                // a label here before the code compiles.
                PermissionStatusEnum.GRANTED -> stringResource(R.string.fragment_permissions_disable)
                PermissionStatusEnum.DISABLED -> stringResource(R.string.fragment_permissions_enable)
                PermissionStatusEnum.DENIED -> stringResource(R.string.fragment_permissions_request)
            }
            Text(
                text = actionText,
                modifier = Modifier.padding(end = PuraTheme.globalDimens.paddingSmallPlus),
                style = PuraTheme.typography.caption.copy(
                    color = PuraTheme.colors.hyperlink
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The chevron appears only on GRANTED and DISABLED rows, which are exactly the
            // statuses whose tap opens the settings dialog. DENIED rows launch a runtime request
            // instead.
            if (permissionStatus != PermissionStatusEnum.DENIED) {
                Image(
                    painter = painterResource(R.drawable.ic_chevron_right),
                    contentDescription = "",
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.permissions_screen_item_icon_size)),
                    colorFilter = ColorFilter.tint(PuraTheme.colors.hyperlink)
                )
            }
        }
    }
}

@Composable
fun OpenPermissionSettingsDialog(
    permissionType: PermissionType,
    onOpenSettings: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The resolved title is passed as the format argument to both the dialog title string and the
    // message string.
    val title = getPermissionTitle(permissionType)
    // onDismiss is passed both as PuraDialogBox's dismiss request and to the Cancel button. In the
    // screen, either route therefore logs a declined primer.
    PuraDialogBox(onDismissRequest = onDismiss) {
        with(PuraTheme.globalDimens) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = paddingLarge,
                        vertical = paddingNormal
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(
                        R.string.fragment_permissions_settings_dialog_title,
                        title
                    ),
                    style = PuraTheme.typography.headerSmall
                )
                Spacer(modifier = Modifier.height(paddingNormal))
                Text(
                    text = stringResource(
                        R.string.fragment_permissions_settings_dialog_message,
                        title
                    ),
                    style = PuraTheme.typography.body
                )
                Spacer(modifier = Modifier.height(paddingXlarge))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End,
                ) {
                    Box(
                        modifier = Modifier.clickable(onClick = onDismiss),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Text(
                            text = stringResource(R.string.global_cancel),
                            style = PuraTheme.typography.bodySemiBold
                        )
                    }
                    Spacer(modifier = Modifier.width(paddingLarge))
                    // Padding sits before clickable, so the tappable area of the settings action
                    // excludes its horizontal padding.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = paddingSmall)
                            .clickable(onClick = onOpenSettings),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Text(
                            text = stringResource(R.string.permission_open_system_settings),
                            style = PuraTheme.typography.bodySemiBold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Owns all of the screen's state: permission state objects, the notification status and the dialog
 * type. It wires them into PermissionsScreenContent and the settings dialog, with the default
 * viewModel supplied by Koin and used only for logging.
 */
@Composable
fun PermissionsSettingsScreen(
    onNavigationCommand: (SystemNavigationCommand) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DefaultEmptyViewModel = koinViewModel()
) {
    val lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current

    // Logs the permissions screen event, tied to the current lifecycle owner.
    AnalyticsScreenLog(PermissionsScreenEvent(), lifecycleOwner)

    val cameraPermissionState: PuraPermissionState = rememberPuraPermissionState(
        permissionType = PermissionType.CAMERA,
    )

    val locationPermissionState: PuraPermissionState = rememberPuraPermissionState(
        permissionType = PermissionType.LOCATION,
    )

    // The branch depends only on SDK_INT, which stays fixed while the app runs. The conditional
    // remember call therefore keeps the same composition structure on every recomposition.
    val bluetoothPermissionState: PuraPermissionState? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        rememberPuraPermissionState(
            permissionType = PermissionType.BLUETOOTH,
        )
    } else {
        null
    }

    // Notifications have a runtime permission state only on API 33+; below that, status comes from
    // NotificationManagerCompat alone.
    val notificationPermissionState: PuraPermissionState? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            rememberPuraPermissionState(
                permissionType = PermissionType.NOTIFICATION,
            )
        } else {
            null
        }

    // Initialize notification permission state from system setting (via NotificationManagerCompat)
    val context = LocalContext.current
    // Keyed on context, so a new context yields a new manager and the same context reuses the
    // existing one.
    val notificationManager = remember(context) { NotificationManagerCompat.from(context) }
    // Remembered without a key, so it is seeded only once. The seed uses only the app-level
    // switch, with no channel check; the LaunchedEffect and the ON_START observer update it
    // afterwards.
    val notificationsPermissionStatus: MutableState<PermissionStatusEnum> = remember {
        mutableStateOf(
            if (notificationManager.areNotificationsEnabled()) PermissionStatusEnum.GRANTED else PermissionStatusEnum.DISABLED
        )
    }

    // Keep Compose-backed state in sync with the underlying permission state
    LaunchedEffect(notificationPermissionState?.permissionStatus) {
        // The effect is keyed on the status value and restarts whenever that value changes,
        // copying it into the shared state. Below API 33 the key is always null, so the let never
        // runs.
        notificationPermissionState?.permissionStatus?.let {
            // updatePermissionStatus only updates the UI state, not triggers system events
            updatePermissionStatus(notificationsPermissionStatus, it)
        }
    }

    // Observe app lifecycle; on start, re-check notification status for pre-33 devices
    DisposableEffect(lifecycleOwner) {
        // Keyed on lifecycleOwner, so a new owner disposes the old observer before a new one is
        // registered.
        observeLifecycle(
            lifecycleOwner = lifecycleOwner,
            notificationManager = notificationManager,
            notificationsPermissionStatus = notificationsPermissionStatus
        )
    }

    // Dialog state to show the permission primer explaining system settings
    val permissionTypeToShowSettingsDialog = remember { mutableStateOf<PermissionType?>(null) }

    // Rebuilt on each recomposition, capturing the current state objects and the dialog state that
    // handlePermissionStatus writes.
    val onPermissionStatusResult = { permissionType: PermissionType, permissionStatus: PermissionStatusEnum ->
        handlePermissionStatus(
            locationPermissionState = locationPermissionState,
            cameraPermissionState = cameraPermissionState,
            bluetoothPermissionState = bluetoothPermissionState,
            notificationPermissionState = notificationPermissionState,
            permissionTypeToShowSettingsDialog = permissionTypeToShowSettingsDialog,
            viewModel = viewModel,
            permissionType = permissionType,
            permissionStatus = permissionStatus
        )
    }

    PuraTheme {
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .then(modifier),
            containerColor = PuraTheme.colors.background
        ) { contentPadding ->
            val notificationsPermissionStatusValue = getPermissionStatusValue(notificationsPermissionStatus)

            // Location, camera and Bluetooth rows read their state objects directly, while
            // notifications receive a plain value already read above.
            PermissionsScreenContent(
                locationPermissionState = locationPermissionState,
                cameraPermissionState = cameraPermissionState,
                bluetoothPermissionState = bluetoothPermissionState,
                notificationPermissionStatus = notificationsPermissionStatusValue,
                onItemClick = { permissionType ->
                    dispatchPermissionStatus(
                        locationPermissionState, cameraPermissionState, bluetoothPermissionState,
                        onPermissionStatusResult, notificationsPermissionStatus, permissionType
                    )
                },
                onBack = { navigateBack(onNavigationCommand) },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
            )

            // The dialog shows while a type is held. The captured permissionTypeForDialog makes
            // both buttons log the type the dialog was opened for.
            getPermissionTypeValue(permissionTypeToShowSettingsDialog)?.let { permissionTypeForDialog ->
                OpenPermissionSettingsDialog(
                    permissionType = permissionTypeForDialog,
                    onOpenSettings = {
                        onOpenSettingsClick(viewModel, permissionTypeForDialog, context, permissionTypeToShowSettingsDialog)
                    },
                    onDismiss = {
                        onDismissPermissionPrimer(viewModel, permissionTypeForDialog, permissionTypeToShowSettingsDialog)
                    }
                )
            }
        }
    }
}

/**
 * Stateless layout that reads each status once per composition and reports row taps through
 * onItemClick; every decision about what a tap does happens in the caller.
 */
@Composable
fun PermissionsScreenContent(
    locationPermissionState: PuraPermissionState,
    cameraPermissionState: PuraPermissionState,
    bluetoothPermissionState: PuraPermissionState?,
    notificationPermissionStatus: PermissionStatusEnum,
    onItemClick: (PermissionType) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header
        TopNavigationBar(
            title = stringResource(R.string.title_permissions),
            onBackClick = onBack
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

        ItemPermissionSettings(
            permissionType = PermissionType.LOCATION,
            permissionStatus = locationPermissionState.permissionStatus,
            onClick = { onLocationClick(onItemClick) },
        )
        ItemPermissionSettings(
            permissionType = PermissionType.CAMERA,
            permissionStatus = cameraPermissionState.permissionStatus,
            onClick = { onCameraClick(onItemClick) },
        )
        // Shows the Bluetooth row only when its state object exists, meaning on API 31+.
        if (bluetoothPermissionState != null) {
            ItemPermissionSettings(
                permissionType = PermissionType.BLUETOOTH,
                permissionStatus = bluetoothPermissionState.permissionStatus,
                onClick = { onBluetoothClick(onItemClick) },
            )
        }
        // The notification row appears on every API level, with its status taken from the shared
        // MutableState rather than a permission state object.
        ItemPermissionSettings(
            permissionType = PermissionType.NOTIFICATION,
            permissionStatus = notificationPermissionStatus,
            onClick = { onNotificationClick(onItemClick) },
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

    }
}
