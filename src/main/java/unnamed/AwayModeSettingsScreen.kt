/*
 * Renders the Away Mode settings screen for one diffuser and runs the location-permission flow
 * that must succeed before a location can be set up, changed or used. AwayModeSettingsScreen
 * collects the view model's state and shows a loading indicator, the initial setup prompt or the
 * settings content. Button taps go through permission checks and end either in the caller's
 * navigation callbacks or in a modal bottom sheet. The sheet's type lives in a sheet navigator and
 * its visibility in the sheet state, and showSheet, hideSheet and handleBack update the two
 * together. A saveable openedAppSettings flag links the permission sheets to the lifecycle
 * observer, so a permission changed outside the app is checked again when the screen starts.
 */
package unnamed

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.awaymode.R
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AwayMode
import com.daldevio.base.analytics.BackgroundLocationPermissionUpdated
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.LocationPermissionUpdated
import com.daldevio.base.analytics.MoreInfoTapped
import com.daldevio.base.analytics.MoreOptionsTapped
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Away Mode Settings Screen
 *
 * This screen allows users to configure Away Mode for their diffuser,
 * including toggling the feature on/off and managing location settings.
 */
@Composable
fun AwayModeSettingsScreen(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    locationResult: AwayModeSetupResult.LocationSaved?,
    onSetupLocationClick: () -> Unit,
    onChangeLocationClick: (Boolean) -> Unit,
    onAdjustLocationRangeClick: (Boolean, DiffuserLocation) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AwayModeSettingsViewModel = koinViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and every branch below reads the
    // most recently collected UI state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // There are two handlers, one for foreground location and one for location with background
    // access. The branches below pick between them by SDK level: from Android 11 (R) on,
    // background access is asked for in a separate step after foreground access.
    val locationPermission = rememberPermissionHandler(PermissionType.LOCATION)
    val backgroundLocationPermission = rememberPermissionHandler(PermissionType.LOCATION_WITH_BACKGROUND)
    // The sheet starts hidden and is opened only through showSheet.
    val sheetState = rememberAppSheetState(AppSheetValue.Hidden, true, true)
    // The navigator holds the current sheet type. While currentSheet is null, the sheet has no
    // content.
    val sheetNavigator = rememberSheetNavigator<AwayModeSheetType>()

    // The navigator changes before show() runs, so the sheet opens with the right content. Callers
    // pass false only when opening the help center from one of the permission sheets, and true
    // everywhere else.
    val showSheet: (AwayModeSheetType, Boolean) -> Unit = { sheetType, clearBackStack ->
        scope.launch {
            sheetNavigator.navigate(sheetType, clearBackStack)
            sheetState.show()
        }
    }
    // The navigator is cleared only after hide() returns, so the old content stays in place while
    // the sheet closes.
    val hideSheet: () -> Unit = {
        scope.launch {
            sheetState.hide()
            sheetNavigator.clear()
        }
    }
    // Back closes an open sheet first. Only when no sheet is visible does it leave the screen
    // through onBackClick. Both the system BackHandler and the help center's own back button use
    // this path.
    val handleBack: () -> Unit = {
        scope.launch {
            if (sheetState.isVisible) {
                sheetState.hide()
                sheetNavigator.clear()
            } else {
                onBackClick()
            }
        }
    }

    // Recomputed only when the current sheet changes. The help center turns off the drag handle
    // and sheet gestures, so swipes go to its content.
    val isHelpCenterSheet = remember(sheetNavigator.currentSheet) {
        sheetNavigator.currentSheet == AwayModeSheetType.HELP_CENTER
    }
    // The close button appears on the step-2 sheet. It appears on the denied sheet only above
    // Android 9, where that sheet reuses the background-permission content.
    val isPermissionFollowUpSheet = remember(sheetNavigator.currentSheet) {
        val sheet = sheetNavigator.currentSheet
        sheet == AwayModeSheetType.LOCATION_PERMISSION_STEP_2 ||
            (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && sheet == AwayModeSheetType.LOCATION_PERMISSION_DENIED)
    }

    // Set before sending the user to the system settings, so the permission is checked again on return
    var openedAppSettings by rememberSaveable { mutableStateOf(false) }

    // The observer is keyed to the lifecycle owner. It is added once per owner and removed on
    // dispose, so events are never handled twice.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // ON_CREATE comes back with a location result when the setup flow returned one.
                // That result goes straight to the view model, which then skips loading by
                // diffuserId; with no result, the initial data is loaded.
                Lifecycle.Event.ON_CREATE -> {
                    if (locationResult?.diffuserLocation != null) {
                        viewModel.onLocationUpdated(locationResult.diffuserLocation, locationResult.isAwayModeActive)
                    } else {
                        viewModel.loadInitialData(diffuserId)
                    }
                }
                // ON_START acts only when openedAppSettings is set, that is, after the user was
                // sent to system settings or a permission request that left the app. It then reads
                // the background permission again and reports the result.
                Lifecycle.Event.ON_START -> {
                    val isActive = (state as? AwayModeSettingsUiState.AwayModeSettings)?.isActive ?: false
                    if (openedAppSettings) {
                        // Clearing the flag first makes the return handled exactly once. The
                        // step-2 request callback checks the same flag and does nothing once it is
                        // cleared here.
                        openedAppSettings = false
                        scope.launch {
                            val granted = backgroundLocationPermission.isGranted
                            trackBackgroundLocationPermission(granted, viewModel::trackEvent)
                            if (granted) {
                                // A granted permission closes any open permission sheet. Setup
                                // continues only from the InitialSetup state when Away Mode is not
                                // active, so returning to an existing settings screen just closes
                                // the sheet.
                                hideSheet()
                                if (!isActive && state is AwayModeSettingsUiState.InitialSetup) {
                                    onSetupLocationClick()
                                }
                            }
                        }
                    }
                }
                // Stopping is forwarded to the view model. Reloading depends on ON_CREATE, not
                // ON_START.
                Lifecycle.Event.ON_STOP -> viewModel.onStop()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Close the remove-location sheet once the location is gone
    LaunchedEffect(state) {
        // After removeLocation succeeds, the state changes to InitialSetup, and this closes the
        // remove sheet. Other sheets stay open on state changes.
        if (sheetNavigator.currentSheet == AwayModeSheetType.REMOVE_LOCATION &&
            state is AwayModeSettingsUiState.InitialSetup
        ) {
            hideSheet()
        }
    }

    // System back is always intercepted while this screen is composed, so an open sheet closes
    // before the screen is left.
    BackHandler {
        handleBack()
    }

    // Dismissing by scrim or swipe goes through hideSheet, which clears the navigator as well as
    // hiding the sheet.
    AppModalBottomSheetLayout(
        sheetContent = {
            val sheet = sheetNavigator.currentSheet
            if (sheet != null) {
                when (sheet) {
                    // Changing the location and adjusting its radius both need background
                    // permission; without it, the denied sheet replaces this one. The callbacks
                    // act only in the AwayModeSettings state and do nothing in any other state.
                    AwayModeSheetType.LOCATION_SETTINGS -> {
                        LocationSettingsContent(
                            onChangeLocationClick = {
                                if (backgroundLocationPermission.isGranted) {
                                    (state as? AwayModeSettingsUiState.AwayModeSettings)?.let {
                                        onChangeLocationClick(it.isActive)
                                    }
                                } else {
                                    showSheet(AwayModeSheetType.LOCATION_PERMISSION_DENIED, true)
                                }
                            },
                            onAdjustRadiusClick = {
                                if (backgroundLocationPermission.isGranted) {
                                    (state as? AwayModeSettingsUiState.AwayModeSettings)?.let {
                                        onAdjustLocationRangeClick(it.isActive, it.location)
                                    }
                                } else {
                                    showSheet(AwayModeSheetType.LOCATION_PERMISSION_DENIED, true)
                                }
                            },
                            onRemoveLocationClick = {
                                showSheet(AwayModeSheetType.REMOVE_LOCATION, true)
                            },
                            onAnalyticsEvent = viewModel::trackEvent,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = AppTheme.dimens.spacingXs, bottom = AppTheme.dimens.spacingXxl)
                        )
                    }
                    // The article URL comes from remote feature flags. Its back button uses
                    // handleBack, which hides the whole sheet and clears the navigator.
                    AwayModeSheetType.HELP_CENTER -> {
                        HelpCenterContent(
                            url = FeatureFlags.Remote.categorizedHelpArticleUrls.features.awayMode,
                            onBackClick = handleBack,
                            title = stringResource(R.string.away_mode_title)
                        )
                    }
                    // The loading flag comes from the settings state and disables the remove
                    // button while removal runs. The sheet is closed by the state-keyed effect
                    // above, not by the click.
                    AwayModeSheetType.REMOVE_LOCATION -> {
                        val isRemovingLocation =
                            (state as? AwayModeSettingsUiState.AwayModeSettings)?.isRemovingLocation ?: false
                        RemoveLocationContent(
                            onRemoveClick = { viewModel.removeLocation(diffuserId) },
                            onCancelClick = hideSheet,
                            onAnalyticsEvent = viewModel::trackEvent,
                            isLoading = isRemovingLocation
                        )
                    }
                    // Below Android 11, a single request asks for location with background access,
                    // and a grant goes straight to setup. On Android 10, for example, there is one
                    // request. From Android 11 on, only foreground location is requested here, and
                    // a grant moves on to the step-2 sheet.
                    AwayModeSheetType.LOCATION_PERMISSION -> {
                        LocationPermissionContent(
                            onAllowClick = {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    backgroundLocationPermission.request { permissionStatus ->
                                        val granted = permissionStatus == PermissionStatusEnum.GRANTED
                                        // Up to Android 9, this reports a background-permission
                                        // event, because that permission is part of the same
                                        // request.
                                        trackLocationPermission(granted, viewModel::trackEvent)
                                        if (granted) {
                                            onSetupLocationClick()
                                        } else {
                                            showSheet(AwayModeSheetType.LOCATION_PERMISSION_DENIED, true)
                                        }
                                    }
                                } else {
                                    locationPermission.request { permissionStatus ->
                                        val granted = permissionStatus == PermissionStatusEnum.GRANTED
                                        trackLocationPermission(granted, viewModel::trackEvent)
                                        if (granted) {
                                            showSheet(AwayModeSheetType.LOCATION_PERMISSION_STEP_2, true)
                                        } else {
                                            showSheet(AwayModeSheetType.LOCATION_PERMISSION_DENIED, true)
                                        }
                                    }
                                }
                            },
                            onLearnMoreClick = { showSheet(AwayModeSheetType.HELP_CENTER, false) },
                            onAnalyticsEvent = viewModel::trackEvent
                        )
                    }
                    // Branches on the current background permission status. GRANTED continues
                    // straight to setup. DENIED requests again. DISABLED, which cannot be
                    // requested, opens the app's system settings.
                    AwayModeSheetType.LOCATION_PERMISSION_STEP_2 -> {
                        BackgroundLocationPermissionContent(
                            onAllowClick = {
                                when (backgroundLocationPermission.status) {
                                    PermissionStatusEnum.GRANTED -> onSetupLocationClick()
                                    PermissionStatusEnum.DENIED -> {
                                        // The flag is set before requesting because the request
                                        // may send the user out of the app. In that case ON_START
                                        // takes over the result.
                                        openedAppSettings = true
                                        backgroundLocationPermission.request { permissionStatus ->
                                            // If the request left the app, ON_START has already
                                            // cleared the flag and handles the result there.
                                            if (!openedAppSettings) return@request
                                            // Clearing the flag here keeps a later ON_START from
                                            // reporting the same result again.
                                            openedAppSettings = false
                                            val granted = permissionStatus == PermissionStatusEnum.GRANTED
                                            trackBackgroundLocationPermission(granted, viewModel::trackEvent)
                                            // On a denial nothing more happens, and the step-2
                                            // sheet stays open for another try.
                                            if (granted) {
                                                onSetupLocationClick()
                                            }
                                        }
                                    }
                                    // Setting the flag before opening settings makes ON_START
                                    // check the permission again when the user comes back.
                                    PermissionStatusEnum.DISABLED -> {
                                        openedAppSettings = true
                                        backgroundLocationPermission.openSettings()
                                    }
                                }
                            },
                            onLearnMoreClick = { showSheet(AwayModeSheetType.HELP_CENTER, false) },
                            onAnalyticsEvent = viewModel::trackEvent
                        )
                    }
                    // Up to Android 9, a dedicated prompt opens system settings. Above that, the
                    // background-permission content is reused; its allow button opens settings
                    // only while the permission is missing and otherwise does nothing.
                    AwayModeSheetType.LOCATION_PERMISSION_DENIED -> {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            LocationPermissionDeniedContent(
                                onOpenSettingsClick = {
                                    openedAppSettings = true
                                    backgroundLocationPermission.openSettings()
                                },
                                onLearnMoreClick = { showSheet(AwayModeSheetType.HELP_CENTER, false) },
                                onAnalyticsEvent = viewModel::trackEvent
                            )
                        } else {
                            BackgroundLocationPermissionContent(
                                onAllowClick = {
                                    if (!backgroundLocationPermission.isGranted) {
                                        openedAppSettings = true
                                        backgroundLocationPermission.openSettings()
                                    }
                                },
                                onLearnMoreClick = { showSheet(AwayModeSheetType.HELP_CENTER, false) },
                                onAnalyticsEvent = viewModel::trackEvent
                            )
                        }
                    }
                }
            }
        },
        modifier = modifier,
        sheetState = sheetState,
        onDismissRequest = hideSheet,
        showDragHandle = !isHelpCenterSheet,
        showCloseButton = isPermissionFollowUpSheet,
        sheetGesturesEnabled = !isHelpCenterSheet
    ) {
        // The main content follows the UI state, while sheets are drawn on top independently.
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            when (state) {
                is AwayModeSettingsUiState.Loading -> {
                    LoadingIndicator(
                        strokeWidthRes = R.dimen.progress_bar_thickness_medium,
                        sizeRes = R.dimen.progress_bar_size_xxsmall
                    )
                }
                is AwayModeSettingsUiState.InitialSetup -> {
                    // Checks run in order. If background access is already granted, setup starts.
                    // On Android 11 or later with only foreground access granted, the step-2 sheet
                    // opens. If background access can no longer be requested, the denied sheet
                    // opens. Otherwise the first permission sheet opens. For example, on Android
                    // 12 with foreground access granted, the step-2 sheet opens.
                    AwayModeInitialSetupContent(
                        onSetUpClick = {
                            if (backgroundLocationPermission.isGranted) {
                                onSetupLocationClick()
                            } else if (locationPermission.isGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                showSheet(AwayModeSheetType.LOCATION_PERMISSION_STEP_2, true)
                            } else if (!backgroundLocationPermission.canRequest) {
                                showSheet(AwayModeSheetType.LOCATION_PERMISSION_DENIED, true)
                            } else {
                                showSheet(AwayModeSheetType.LOCATION_PERMISSION, true)
                            }
                        },
                        onLearnMoreClick = { showSheet(AwayModeSheetType.HELP_CENTER, true) },
                        onBackClick = onBackClick,
                        onAnalyticsEvent = viewModel::trackEvent,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                is AwayModeSettingsUiState.AwayModeSettings -> {
                    // A delegated property such as state cannot be smart cast, so the explicit
                    // cast gives callbacks a stable settings value.
                    val settingsState = state as AwayModeSettingsUiState.AwayModeSettings
                    AwayModeSettingsContent(
                        state = settingsState,
                        diffuserModel = diffuserModel,
                        onToggle = { enabled ->
                            if (backgroundLocationPermission.isGranted) {
                                // The toggle sends the location currently held in the state, so
                                // the view model gets the diffuser, the new value and where it
                                // applies.
                                viewModel.toggleAwayMode(diffuserId, enabled, settingsState.location)
                            } else {
                                showSheet(AwayModeSheetType.LOCATION_PERMISSION_DENIED, true)
                            }
                        },
                        onLocationSettingsClick = { showSheet(AwayModeSheetType.LOCATION_SETTINGS, true) },
                        onMoreInfoClick = { showSheet(AwayModeSheetType.HELP_CENTER, true) },
                        onBackClick = onBackClick,
                        onAnalyticsEvent = viewModel::trackEvent,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
        HandleViewModelEvents(viewModel)
    }
}

/**
 * Main content for Away Mode settings screen
 */
@Composable
fun AwayModeSettingsContent(
    state: AwayModeSettingsUiState.AwayModeSettings,
    diffuserModel: DiffuserModel,
    onToggle: (Boolean) -> Unit,
    onLocationSettingsClick: () -> Unit,
    onMoreInfoClick: () -> Unit,
    onBackClick: () -> Unit,
    onAnalyticsEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // The same screen object goes to the screen log and to every button event, so taps are counted
    // against the overview screen.
    val awayModeScreen = AwayMode.OverviewScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(screen = awayModeScreen, lifecycleOwner = LocalLifecycleOwner.current)

    // The map sits inset by the border width on its left, top and right, over a box filled with
    // the border color. That color shows as a border on those three sides. The address row below
    // draws the bottom border with matching corner radii, so the two join into one rounded frame.
    val cornerRadius = AppTheme.dimens.radiusM
    val mapBorderWidth = dimensionResource(R.dimen.away_mode_settings_map_border_width)
    val mapBorderColor = colorResource(R.color.grey_smoke)

    Column(
        modifier = modifier
    ) {
        TopNavigationBarWithAction(
            actionIconRes = R.drawable.ic_info,
            onActionClick = {
                onAnalyticsEvent(MoreInfoTapped(awayModeScreen))
                onMoreInfoClick()
            },
            onBackClick = onBackClick,
            title = stringResource(R.string.away_mode_title_capitalized)
        )
        Column(
            modifier = Modifier
                .padding(AppTheme.dimens.spacingL)
                .weight(1f)
        ) {
            // Map
            Box(
                modifier = Modifier.weight(1f)
            ) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius))
                        .background(mapBorderColor)
                ) {
                    // The map is shown as a preview only; isInteractive is false.
                    AwayModeMapComponent(
                        diffuserModel = diffuserModel,
                        modifier = Modifier
                            .padding(start = mapBorderWidth, top = mapBorderWidth, end = mapBorderWidth)
                            .clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)),
                        location = state.location,
                        isInteractive = false
                    )
                }
                // Fades the map and swallows touches while Away Mode is off
                AnimatedVisibility(
                    visible = !state.isActive,
                    modifier = Modifier.fillMaxSize()
                ) {
                    // This overlay uses the same insets and clipping as the map, so it covers only
                    // the map. Its white at 0.7 alpha fades the map. The empty clickable with no
                    // indication consumes touches without a ripple.
                    Box(
                        modifier = Modifier
                            .padding(start = mapBorderWidth, top = mapBorderWidth, end = mapBorderWidth)
                            .clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius))
                            .background(Color.White.copy(alpha = 0.7f))
                            .fillMaxSize()
                            .clickable(interactionSource = null, indication = null) {}
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        mapBorderWidth,
                        mapBorderColor,
                        RoundedCornerShape(bottomEnd = cornerRadius, bottomStart = cornerRadius)
                    )
                    .padding(
                        start = AppTheme.dimens.spacingM,
                        top = AppTheme.dimens.spacingM,
                        end = AppTheme.dimens.spacingS,
                        bottom = AppTheme.dimens.spacingM
                    )
            ) {
                // The address is cut with an ellipsis after three lines, so a long address cannot
                // push the overflow button off the row.
                Text(
                    text = formatAddress(state.location.details, state.location.coordinates),
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = AppTheme.typography.body
                )
                val menuContentDescription = stringResource(R.string.cd_location_settings_menu_btn)
                // The tap is logged before the location settings sheet is requested.
                IconButton(
                    onClick = {
                        onAnalyticsEvent(MoreOptionsTapped(awayModeScreen))
                        onLocationSettingsClick()
                    }
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_overflow2),
                        contentDescription = menuContentDescription,
                        tint = AppTheme.colors.textPrimary
                    )
                }
            }
        }

        // Toggle section
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = AppTheme.dimens.spacingL,
                    top = AppTheme.dimens.spacingS,
                    end = AppTheme.dimens.spacingL,
                    bottom = AppTheme.dimens.spacingXl
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.away_mode_toggle_text),
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.body
            )
            Spacer(modifier = Modifier.width(AppTheme.dimens.spacingM))
            // The switch is disabled when the state says so. Permission checks for a change happen
            // in the caller's onToggle.
            AppSwitch(
                checked = state.isActive,
                enabled = state.isToggleEnabled,
                onCheckedChange = onToggle
            )
        }
    }
}

/**
 * Shows the intro screen with a message at the top and two buttons pinned to the bottom by the
 * weighted spacer. Each button's label is both its visible text and the label sent with its
 * analytics event, and the tap is logged before the caller's callback runs.
 */
@Composable
fun AwayModeInitialSetupContent(
    onSetUpClick: () -> Unit,
    onLearnMoreClick: () -> Unit,
    onBackClick: () -> Unit,
    onAnalyticsEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val awayModeScreen = AwayMode.IntroScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(screen = awayModeScreen, lifecycleOwner = LocalLifecycleOwner.current)

    Column(
        modifier = modifier.padding(bottom = AppTheme.dimens.spacingXxxl)
    ) {
        TopNavigationBar(
            onBackClick = onBackClick,
            title = stringResource(R.string.away_mode_title_capitalized)
        )
        Text(
            text = stringResource(R.string.away_mode_initial_setup_message),
            modifier = Modifier.padding(horizontal = AppTheme.dimens.spacingL, vertical = AppTheme.dimens.spacingL),
            style = AppTheme.typography.body
        )
        Spacer(modifier = Modifier.weight(1f))
        val setUpText = stringResource(R.string.away_mode_initial_setup_set_up_btn)
        FilledButton(
            onClick = {
                onAnalyticsEvent(DefaultButtonTappedEvent(awayModeScreen, setUpText))
                onSetUpClick()
            }
        ) {
            FilledButtonText(text = setUpText)
        }
        Spacer(modifier = Modifier.height(AppTheme.dimens.spacingXxs))
        val learnMoreText = stringResource(R.string.away_mode_initial_setup_learn_more_btn)
        TextButton(
            onClick = {
                onAnalyticsEvent(DefaultButtonTappedEvent(awayModeScreen, learnMoreText))
                onLearnMoreClick()
            }
        ) {
            TextButtonText(text = learnMoreText)
        }
    }
}

/**
 * Lists the three location actions as rows spaced evenly apart. Each row logs a button tap with
 * its own label against the location settings screen, then calls its callback. The remove action
 * is drawn in the error color.
 */
@Composable
fun LocationSettingsContent(
    onChangeLocationClick: () -> Unit,
    onAdjustRadiusClick: () -> Unit,
    onRemoveLocationClick: () -> Unit,
    onAnalyticsEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val locationSettingsScreen = AwayMode.LocationSettingsScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(screen = locationSettingsScreen, lifecycleOwner = LocalLifecycleOwner.current)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(AppTheme.dimens.spacingM)
    ) {
        val changeLocationText = stringResource(R.string.away_mode_location_settings_change_location)
        LocationOptionItem(
            text = changeLocationText,
            onClick = {
                onAnalyticsEvent(DefaultButtonTappedEvent(locationSettingsScreen, changeLocationText))
                onChangeLocationClick()
            }
        )
        val adjustRadiusText = stringResource(R.string.away_mode_location_settings_adjust_radius)
        LocationOptionItem(
            text = adjustRadiusText,
            onClick = {
                onAnalyticsEvent(DefaultButtonTappedEvent(locationSettingsScreen, adjustRadiusText))
                onAdjustRadiusClick()
            }
        )
        val removeLocationText = stringResource(R.string.away_mode_location_settings_remove_location)
        LocationOptionItem(
            text = stringResource(R.string.away_mode_location_settings_remove_location),
            onClick = {
                onAnalyticsEvent(DefaultButtonTappedEvent(locationSettingsScreen, removeLocationText))
                onRemoveLocationClick()
            },
            textColor = colorResource(R.color.system_error_dark)
        )
    }
}

/**
 * The caller's modifier is chained after the fixed height, full width and click handling. It
 * therefore adds to those settings rather than replacing them.
 */
@Composable
fun LocationOptionItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    textColor: Color = AppTheme.colors.textPrimary
) {
    Box(
        modifier = Modifier
            .height(dimensionResource(R.dimen.away_mode_location_options_item_height))
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .then(modifier),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = text,
            style = AppTheme.typography.button.copy(color = textColor)
        )
    }
}

/**
 * Asks the user to confirm removing the location. While isLoading is true, the remove button is
 * disabled and shows a loading state, so repeated taps cannot start more removals. Cancel uses a
 * shared string from the base module and only calls onCancelClick.
 */
@Composable
fun RemoveLocationContent(
    onRemoveClick: () -> Unit,
    onCancelClick: () -> Unit,
    onAnalyticsEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false
) {
    val removeLocationScreen = AwayMode.RemoveLocationScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(screen = removeLocationScreen, lifecycleOwner = LocalLifecycleOwner.current)

    Column(
        modifier = modifier.padding(top = AppTheme.dimens.spacingS, bottom = AppTheme.dimens.spacingXxxl)
    ) {
        Text(
            text = stringResource(R.string.away_mode_remove_location_header),
            modifier = Modifier.padding(horizontal = AppTheme.dimens.spacingL),
            style = AppTheme.typography.headline
        )
        Spacer(modifier = Modifier.height(AppTheme.dimens.spacingXxxl))
        val removeText = stringResource(R.string.away_mode_remove_location_remove_btn)
        FilledButton(
            onClick = {
                onAnalyticsEvent(DefaultButtonTappedEvent(removeLocationScreen, removeText))
                onRemoveClick()
            },
            enabled = !isLoading
        ) {
            LoadingButtonText(
                text = removeText,
                isLoading = isLoading,
                textColor = colorResource(R.color.white)
            )
        }
        Spacer(modifier = Modifier.height(AppTheme.dimens.spacingS))
        val cancelText = stringResource(com.daldevio.base.R.string.global_cancel)
        TextButton(
            onClick = {
                onAnalyticsEvent(DefaultButtonTappedEvent(removeLocationScreen, cancelText))
                onCancelClick()
            }
        ) {
            TextButtonText(
                text = cancelText,
                style = AppTheme.typography.button
            )
        }
    }
}

/**
 * Turns the granted flag into a permission state and reports it as a background-location update
 * from Away Mode. It is used after returns from system settings and after the step-2 request.
 */
fun trackBackgroundLocationPermission(granted: Boolean, onAnalyticsEvent: (AnalyticsEvent) -> Unit) {
    val state = PermissionState.getState(granted)
    onAnalyticsEvent(BackgroundLocationPermissionUpdated(state, PermissionPlace.AWAY_MODE))
}

/**
 * Used after the first permission request. The event type depends on the SDK level, so on Android
 * 9 and below the same grant is reported as background access.
 */
fun trackLocationPermission(granted: Boolean, onAnalyticsEvent: (AnalyticsEvent) -> Unit) {
    val state = PermissionState.getState(granted)
    // Up to Android 9 the location permission also covers background access
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
        onAnalyticsEvent(BackgroundLocationPermissionUpdated(state, PermissionPlace.AWAY_MODE))
    } else {
        onAnalyticsEvent(LocationPermissionUpdated(state, PermissionPlace.AWAY_MODE))
    }
}
