/*
 * Renders the away mode settings screen for one diffuser. It shows a loading indicator, an intro
 * with a set-up button, or an overview with a map, an address, a toggle and a troubleshoot link,
 * depending on the view model's UI state. The screen sits inside a modal bottom sheet layout whose
 * content comes from the current entry of a sheet back stack: location options, remove
 * confirmation, a help web page, a refresh prompt and a staged location permission flow. Actions
 * that need background location check that permission first and open the denied sheet when it is
 * missing. A saveable flag marks trips to a permission prompt or the system settings, and the
 * lifecycle observer's ON_START branch reads and clears it to finish the flow on return.
 */
package com.daldevio.awaymode.settings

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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.awaymode.AwayModeMapComponent
import com.daldevio.awaymode.AwayModeSnackbarViewModel
import com.daldevio.awaymode.navigation.AwayModeSettingsDestination
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AwayModeRefreshResult
import com.daldevio.base.analytics.BackgroundLocationPermissionUpdated
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.MoreInfoTapped
import com.daldevio.base.analytics.MoreOptionsTapped
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.AwayMode
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.conditional
import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.PuraPermissionState
import com.daldevio.designsystem.components.SwitchWithLoadingNew
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.TextWithClickableSubstring
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetBackStack
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.isGestureNavigation
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.base.R
import unnamed.AwayModeLocationPermissionDisabledContent
import unnamed.AwayModeLocationPermissionRationale2Content
import unnamed.AwayModeLocationPermissionRationaleContent
import unnamed.AddressFormatter

/**
 * Opens the change-location flow when background location is granted, otherwise shows the
 * permission denied sheet.
 */
private fun changeLocationIfPermitted(
    backgroundLocationPermissionState: PuraPermissionState,
    showBottomSheet: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit,
    uiState: State<AwayModeSettingsUiState>,
    onChangeLocationClick: (Boolean) -> Unit,
) {
    if (backgroundLocationPermissionState.isPermissionGranted()) {
        // uiState is the State holder, so this reads the value current at tap time. If the state
        // is not AwayModeSettings, the tap does nothing and no sheet opens.
        val settings = readUiState(uiState) as? AwayModeSettingsUiState.AwayModeSettings
        if (settings != null) {
            // Only the active flag is passed on here, unlike the adjust-range path, which also
            // passes the stored location.
            onChangeLocationClick(settings.isActive)
        }
    } else {
        // Passes true for isReplacing. In this file only help opened from a permission sheet
        // passes false.
        showBottomSheet(
            AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_DENIED,
            true,
        )
    }
}

/**
 * Opens the radius adjustment when background location is granted, otherwise shows the
 * permission denied sheet.
 */
private fun adjustLocationRangeIfPermitted(
    backgroundLocationPermissionState: PuraPermissionState,
    showBottomSheet: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit,
    uiState: State<AwayModeSettingsUiState>,
    onAdjustLocationRangeClick: (Boolean, DiffuserLocation) -> Unit,
) {
    if (backgroundLocationPermissionState.isPermissionGranted()) {
        // Same rule as the change-location path: without a settings state, the tap is dropped.
        val settings = readUiState(uiState) as? AwayModeSettingsUiState.AwayModeSettings
        if (settings != null) {
            // Passes the active flag together with the location held in the current state.
            onAdjustLocationRangeClick(settings.isActive, settings.location)
        }
    } else {
        showBottomSheet(
            AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_DENIED,
            true,
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun AwayModeInitialContentPreview(modifier: Modifier = Modifier) {
    // The preview wraps the content in the theme because the content reads theme dimensions and
    // typography. All callbacks are no-ops.
    PuraTheme {
        AwayModeInitialSetupContent(
            onSetUpClick = {},
            onLearnMoreClick = {},
            onBackClick = {},
            trackAnalytics = {},
        )
    }
}

@Composable
private fun AwayModeInitialSetupContent(
    onSetUpClick: () -> Unit,
    onLearnMoreClick: () -> Unit,
    onBackClick: () -> Unit,
    trackAnalytics: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One screen state object serves both the screen log and every button event below, so all
    // intro events carry the same screen.
    val screenState = AwayMode.IntroScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(screenState, LocalLifecycleOwner.current)
    Column(
        modifier = modifier.padding(bottom = PuraTheme.globalDimens.padding40),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopNavigationBar(
            title = stringResource(R.string.away_mode_title_capitalized),
            onBackClick = onBackClick,
        )
        Text(
            text = stringResource(R.string.away_mode_initial_setup_message),
            modifier =
                Modifier.padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge,
                    vertical = PuraTheme.globalDimens.paddingLarge,
                ),
            style = PuraTheme.typography.bodySmall,
        )
        // The weighted spacer takes all free height, which pushes both buttons to the bottom of
        // the column above its bottom padding.
        Spacer(modifier = Modifier.weight(1f))
        // Labels are resolved here because stringResource is composable and cannot be called
        // inside onClick. The same text is shown on the button and sent with the tap event.
        val setupLabel = stringResource(R.string.away_mode_initial_setup_set_up_btn)
        FilledButton(
            onClick = {
                updateInitialSetupButton(
                    trackAnalytics = trackAnalytics,
                    screenState = screenState,
                    setupLabel = setupLabel,
                    onSetUpClick = onSetUpClick,
                )
            },
        ) {
            ButtonText(setupLabel)
        }
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding12))
        // The learn-more label is resolved outside the click lambda for the same reason as the
        // set-up label.
        val learnMoreLabel = stringResource(R.string.away_mode_initial_setup_learn_more_btn)
        TextButton(
            onClick = {
                trackLearnMoreTap(
                    trackAnalytics,
                    screenState,
                    learnMoreLabel,
                    onLearnMoreClick,
                )
            },
        ) {
            UnderlinedButtonTextNew(learnMoreLabel)
        }
    }
}

@Composable
private fun AwayModeSettingsContent(
    awayModeSettings: AwayModeSettingsUiState.AwayModeSettings,
    diffuserModel: DiffuserModel,
    onAwayModeSettingChanged: (Boolean) -> Unit,
    onMoreOptionsClick: () -> Unit,
    onMoreInfoClick: () -> Unit,
    onTroubleshootClick: () -> Unit,
    onBackClick: () -> Unit,
    trackAnalytics: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Overview events use their own screen state, separate from the intro's, so taps on the info
    // icon and the menu are attributed to the overview.
    val screenState = AwayMode.OverviewScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(screenState, LocalLifecycleOwner.current)
    val cornerRadius = PuraTheme.globalDimens.cornerRadiusSmall
    // borderStroke is both the map inset and the width of the address row's border, so the grey
    // showing around the map lines up with the row's outline.
    val borderStroke = dimensionResource(R.dimen.away_mode_settings_map_border_width)
    val borderColor = colorResource(R.color.grey_smoke)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopNavigationBar(
            rightActionButtonIcon = R.drawable.ic_info,
            onRightActionButtonClicked = {
                updateOverviewMoreInfo(
                    trackAnalytics = trackAnalytics,
                    screenState = screenState,
                    onMoreInfoClick = onMoreInfoClick,
                )
            },
            onBackButtonClicked = onBackClick,
            navBarTitleText = stringResource(R.string.away_mode_title_capitalized),
        )
        Column(
            modifier =
                Modifier
                    .padding(PuraTheme.globalDimens.paddingLarge)
                    .weight(1f),
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // The outer box is clipped to its top corners and filled with the border colour.
                // The map inside is inset by borderStroke on start, top and end only, so the
                // colour shows as a border on three sides while the bottom edge meets the address
                // row.
                Box(
                    modifier =
                        Modifier
                            .clip(
                                RoundedCornerShape(
                                    topStart = cornerRadius,
                                    topEnd = cornerRadius,
                                ),
                            ).background(borderColor),
                ) {
                    // mapInteractive is false, so the overview map only displays the saved
                    // location. Changing it goes through the location options sheet.
                    AwayModeMapComponent(
                        diffuserModel = diffuserModel,
                        modifier =
                            Modifier
                                .padding(start = borderStroke, top = borderStroke, end = borderStroke)
                                .clip(
                                    RoundedCornerShape(
                                        topStart = cornerRadius,
                                        topEnd = cornerRadius,
                                    ),
                                ),
                        diffuserLocation = awayModeSettings.location,
                        mapInteractive = false,
                    )
                }
                // Covers the map while away mode is off and swallows its touches
                androidx.compose.animation.AnimatedVisibility(
                    visible = !awayModeSettings.isActive,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Uses the same three-side inset and top-corner clip as the map, so the 70%
                    // white veil covers only the map and not the grey border around it.
                    Box(
                        modifier =
                            Modifier
                                .padding(start = borderStroke, top = borderStroke, end = borderStroke)
                                .clip(
                                    RoundedCornerShape(
                                        topStart = cornerRadius,
                                        topEnd = cornerRadius,
                                    ),
                                ).background(Color.White.copy(alpha = 0.7f))
                                .fillMaxSize()
                                .clickable(interactionSource = null, indication = null) {},
                    )
                }
            }
            // The address row draws the lower half of the outline. Only its bottom corners are
            // rounded, matching the map box's top corners, so together they form one rounded card.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .border(
                            width = borderStroke,
                            color = borderColor,
                            shape =
                                RoundedCornerShape(
                                    bottomStart = cornerRadius,
                                    bottomEnd = cornerRadius,
                                ),
                        ).padding(
                            start = PuraTheme.globalDimens.paddingNormal,
                            top = PuraTheme.globalDimens.paddingNormal,
                            bottom = PuraTheme.globalDimens.paddingNormal,
                            end = PuraTheme.globalDimens.paddingSmall,
                        ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Long addresses stop at three lines with an ellipsis. The weight leaves the rest
                // of the row for the menu button.
                Text(
                    text = AddressFormatter.formatAddress(awayModeSettings.location.details, awayModeSettings.location.coordinates),
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = PuraTheme.typography.bodySmall,
                )
                val menuContentDescription = stringResource(R.string.cd_location_settings_menu_btn)
                // Logs MoreOptionsTapped first, then runs the callback, which the screen wires to
                // the location options sheet.
                IconButton(
                    onClick = {
                        updateMoreOptions(
                            trackAnalytics = trackAnalytics,
                            screenState = screenState,
                            onMoreOptionsClick = onMoreOptionsClick,
                        )
                    },
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_overflow2),
                        contentDescription = menuContentDescription,
                        tint = PuraTheme.colors.textPrimary,
                    )
                }
            }
        }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = PuraTheme.globalDimens.paddingLarge,
                        top = PuraTheme.globalDimens.paddingSmall,
                        end = PuraTheme.globalDimens.paddingLarge,
                        bottom = PuraTheme.globalDimens.padding48,
                    ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.away_mode_toggle_text),
                modifier = Modifier.weight(1f),
                style = PuraTheme.typography.bodySmall,
            )
            Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingNormal))
            // The switch gets the current value, the in-progress flag and the change callback. The
            // screen wires that callback to toggleAwayMode with isRefresh false.
            SwitchWithLoadingNew(
                awayModeSettings.isActive,
                awayModeSettings.isChangingState,
                onAwayModeSettingChanged,
            )
        }
        // The troubleshoot link shows only while away mode is on and no change is running. Even
        // with isActive true, it stays hidden while isChangingState is true.
        if (awayModeSettings.isActive && !awayModeSettings.isChangingState) {
            TextWithClickableSubstring(
                text = stringResource(R.string.away_mode_troubleshoot_text),
                clickableSubstring = stringResource(R.string.troubleshoot),
                textStyle = PuraTheme.typography.bodySmall,
                spanStyle = SpanStyle(textDecoration = TextDecoration.Underline),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(
                            top = PuraTheme.globalDimens.padding56,
                            bottom = PuraTheme.globalDimens.padding32,
                        ).padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                overflow = TextOverflow.Ellipsis,
                onClick = { onTroubleshootClick() },
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun AwayModeSettingsContentPreview(modifier: Modifier = Modifier) {
    PuraTheme {
        // Uses a default DiffuserLocation and isActive true, so the preview shows the map without
        // the white veil.
        AwayModeSettingsContent(
            awayModeSettings =
                AwayModeSettingsUiState.AwayModeSettings(
                    location = DiffuserLocation(),
                    isActive = true,
                ),
            diffuserModel = DiffuserModel.entries.first(),
            onAwayModeSettingChanged = {},
            onMoreOptionsClick = {},
            onMoreInfoClick = {},
            onTroubleshootClick = {},
            onBackClick = {},
            trackAnalytics = {},
        )
    }
}

@Composable
@OptIn(ExperimentalMaterialApi::class)
internal fun AwayModeSettingsScreen(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    deeplinkArgs: AwayModeSettingsDestination.SubDestinations.Settings.AwayModeSettingsArgs?,
    onSetupLocationClick: () -> Unit,
    onChangeLocationClick: (Boolean) -> Unit,
    onAdjustLocationRangeClick: (Boolean, DiffuserLocation) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    snackbarViewModel: AwayModeSnackbarViewModel,
    viewModel: AwayModeSettingsViewModel = koinViewModel(),
) {
    val context = LocalContext.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Helpers
    // receive the State holder rather than its value, so each one reads the newest value at the
    // moment it runs.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()
    // Two permission states are tracked: plain location and location with background. Setup,
    // toggling, changing location and adjusting the radius all test the background one.
    val locationPermissionState = rememberPuraPermissionState(PermissionType.LOCATION)
    val backgroundLocationPermissionState = rememberPuraPermissionState(PermissionType.LOCATION_WITH_BACKGROUND)
    // The sheet state starts hidden and is only shown through the sheet helpers below, which run
    // on the composition's coroutine scope.
    val modalBottomSheetState =
        rememberModalBottomSheetStateWrapper(
            ModalBottomSheetValue.Hidden,
            true,
            true,
        )
    // The current entry of this back stack selects the sheet content below. A null entry means no
    // sheet.
    val bottomSheetBackStack = rememberBottomSheetBackStack<AwayModeSettingsScreenBottomSheetType>()

    // Runs in the composition's coroutine scope, so a pending sheet transition is cancelled if the
    // screen leaves composition. The Boolean is the isReplacing flag.
    val showBottomSheet: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit = { sheetType, isReplacing ->
        coroutineScope.launch {
            showAwayModeSheet(bottomSheetBackStack, modalBottomSheetState, sheetType, isReplacing)
        }
    }
    // Inside its own initializer the local val is not yet in scope, so this call resolves to the
    // function that takes the back stack and sheet state, not to this lambda.
    val hideBottomSheet: () -> Unit = {
        coroutineScope.launch {
            hideBottomSheet(bottomSheetBackStack, modalBottomSheetState)
        }
    }
    // Same pattern for back: each call launches a new coroutine. That coroutine runs the
    // navigateBack function that takes the back stack, the sheet state and onBackClick.
    val navigateBack: () -> Unit = {
        coroutineScope.launch {
            navigateBack(bottomSheetBackStack, modalBottomSheetState, onBackClick)
        }
    }
    // The first Boolean is the target on/off value and the second marks a refresh. refreshAwayMode
    // passes (true, true), and the switch passes (value, false).
    val toggleAwayMode: (Boolean, Boolean) -> Unit = { isActive, isRefresh ->
        onToggleAwayModeChanged(
            backgroundLocationPermissionState = backgroundLocationPermissionState,
            viewModel = viewModel,
            diffuserId = diffuserId,
            showBottomSheet = showBottomSheet,
            uiState = uiState,
            isActive = isActive,
            isRefresh = isRefresh,
        )
    }

    val isFullScreenSheet =
        remember(bottomSheetBackStack.current) {
            val current = bottomSheetBackStack.current
            current == AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_STEP_2 ||
                (
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.P &&
                        current == AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_DENIED
                )
        }
    // Sheet gestures are off while the help web view or the refresh sheet is current. With no
    // sheet, or with any other type, they stay on. The value is recomputed only when the current
    // entry changes.
    val isSheetGestureEnabled =
        remember(bottomSheetBackStack.current) {
            bottomSheetBackStack.current != AwayModeSettingsScreenBottomSheetType.HELP_CENTER &&
                bottomSheetBackStack.current != AwayModeSettingsScreenBottomSheetType.REFRESH
        }
    val showSheetHandle =
        remember(bottomSheetBackStack.current) {
            bottomSheetBackStack.current != AwayModeSettingsScreenBottomSheetType.HELP_CENTER &&
                bottomSheetBackStack.current != AwayModeSettingsScreenBottomSheetType.REFRESH
        }

    // Set while the user is sent to a permission prompt or the system settings
    val requestedLocation = rememberSaveable { createBooleanState() }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is registered again only if the owner changes,
    // and it keeps the arguments captured at that time. A newly added observer is first brought up
    // to the owner's current state. That is how ON_CREATE and ON_START reach onLifecycleEvent even
    // though the screen composes after the owner was created.
    DisposableEffect(lifecycleOwner) {
        val observer =
            LifecycleEventObserver { _, event ->
                onLifecycleEvent(
                    deeplinkArgs = deeplinkArgs,
                    viewModel = viewModel,
                    diffuserId = diffuserId,
                    coroutineScope = coroutineScope,
                    uiState = uiState,
                    requestedLocation = requestedLocation,
                    backgroundLocationPermissionState = backgroundLocationPermissionState,
                    hideBottomSheet = hideBottomSheet,
                    onSetupLocationClick = onSetupLocationClick,
                    event = event,
                )
            }

        lifecycleOwner.lifecycle.addObserver(observer)

        // Removing the observer on dispose stops lifecycle events from reaching a screen that has
        // left composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Keyed on the state value, so this block reruns on every new UI state. It closes the remove
    // sheet once the state becomes InitialSetup. For a settings state carrying isRefreshAwayMode,
    // it reports the refresh outcome.
    LaunchedEffect(readUiState(uiState)) {
        if (bottomSheetBackStack.current == AwayModeSettingsScreenBottomSheetType.REMOVE_LOCATION &&
            readUiState(uiState) is AwayModeSettingsUiState.InitialSetup
        ) {
            hideBottomSheet()
        } else if (readUiState(uiState) is AwayModeSettingsUiState.AwayModeSettings) {
            val settings = readUiState(uiState) as AwayModeSettingsUiState.AwayModeSettings
            // A refresh asks to turn away mode on, so the resulting isActive is read as the
            // outcome. True shows the success message and false the failure message.
            // resetRefreshState is called only after both the snackbar and the analytics event
            // have been sent.
            if (settings.isRefreshAwayMode) {
                val status = settings.isActive

                // context.getString is used instead of stringResource because this code runs in a
                // coroutine, outside composition.
                snackbarViewModel.sendMessage(
                    context.getString(
                        if (status) {
                            R.string.away_mode_refresh_success_message
                        } else {
                            R.string.away_mode_refresh_failure_message
                        },
                    ),
                    SnackbarDuration.Short,
                )

                viewModel.logEvent(
                    AwayModeRefreshResult(
                        AnalyticsAppFlow.AWAY_MODE_V2,
                        status,
                        diffuserId,
                    ),
                )
                viewModel.resetRefreshState()
            }
        }
    }

    // Back is always intercepted here. It goes through the navigateBack lambda, which carries
    // onBackClick for leaving the screen.
    BackHandler { navigateBack() }

    ModalBottomSheetLayout(
        sheetContent = {
            when (bottomSheetBackStack.current) {
                // With no current entry, the sheet has no content.
                null -> Unit

                AwayModeSettingsScreenBottomSheetType.LOCATION_SETTINGS -> {
                    // Change and adjust both check background location at tap time and fall back
                    // to the denied sheet. Remove opens its confirmation with no permission check.
                    LocationSettingsContent(
                        onChangeLocationClick = {
                            changeLocationIfPermitted(
                                backgroundLocationPermissionState,
                                showBottomSheet,
                                uiState,
                                onChangeLocationClick,
                            )
                        },
                        onAdjustRadiusClick = {
                            adjustLocationRangeIfPermitted(
                                backgroundLocationPermissionState,
                                showBottomSheet,
                                uiState,
                                onAdjustLocationRangeClick,
                            )
                        },
                        onRemoveLocationClick = {
                            showRemoveLocationSheet(showBottomSheet)
                        },
                        trackAnalytics = viewModel::logEvent,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(
                                    top = PuraTheme.globalDimens.paddingXsmall,
                                    bottom = PuraTheme.globalDimens.padding32,
                                ),
                    )
                }

                AwayModeSettingsScreenBottomSheetType.HELP_CENTER -> {
                    // The page address comes from a remote feature flag value. Closing the web
                    // view runs the same path as the back button.
                    InAppWebView(
                        urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.features.awayMode,
                        onCloseButtonClicked = navigateBack,
                        topBarTitle = stringResource(R.string.away_mode_title),
                    )
                }

                AwayModeSettingsScreenBottomSheetType.REMOVE_LOCATION -> {
                    // Falls back to false when the state is no longer AwayModeSettings, for
                    // example after it turns to InitialSetup while this sheet is still showing.
                    val isLoading =
                        (readUiState(uiState) as? AwayModeSettingsUiState.AwayModeSettings)?.isRemovingLocation ?: false
                    // Confirm passes the diffuser id to the view model, and cancel hides the sheet
                    // without any call. After a removal, the LaunchedEffect closes this sheet once
                    // the state reaches InitialSetup.
                    RemoveLocationContent(
                        onRemoveLocationClick = {
                            removeLocation(viewModel, diffuserId)
                        },
                        onCancelClick = hideBottomSheet,
                        trackAnalytics = viewModel::logEvent,
                        isLoading = isLoading,
                    )
                }

                AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION -> {
                    // The three arguments are, in order: the action that requests foreground
                    // location, the help action, and the analytics logger.
                    AwayModeLocationPermissionRationaleContent(
                        {
                            // Foreground location is asked first; with it granted, background
                            // location still needs step two. A denial opens the denied sheet.
                            locationPermissionState.launchPermissionRequest { status ->
                                when {
                                    // Checked first: if background location is already granted,
                                    // the request status is ignored and setup starts.
                                    backgroundLocationPermissionState.isPermissionGranted() -> onSetupLocationClick()
                                    // Example: the user grants foreground location but background
                                    // is not yet granted. The status is GRANTED, so the step two
                                    // sheet opens. Any other status opens the denied sheet.
                                    status == PermissionStatusEnum.GRANTED -> showPermissionStep2Sheet(showBottomSheet)
                                    else -> showPermissionDeniedSheet(showBottomSheet)
                                }
                            }
                        },
                        { showHelpCenterFromRationale(showBottomSheet) },
                        viewModel::logEvent,
                    )
                }

                AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_STEP_2 -> {
                    AwayModeLocationPermissionRationale2Content(
                        {
                            // Works on the background permission state. It sets requestedLocation
                            // before any prompt or settings trip, so ON_START can finish the flow
                            // if the app was left.
                            onPermissionStatusAction(
                                permissionState = backgroundLocationPermissionState,
                                onPermissionResult = onSetupLocationClick,
                                requestedLocation = requestedLocation,
                                viewModel = viewModel,
                            )
                        },
                        { showHelpCenterSheet(showBottomSheet) },
                        viewModel::logEvent,
                    )
                }

                AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_DENIED -> {
                    // API 28 (P) and lower get the disabled content, whose button always opens
                    // settings. API 29 and up reuse the step two content, whose button opens
                    // settings only while background location is still not granted.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        AwayModeLocationPermissionDisabledContent(
                            { openPermissionSettings(backgroundLocationPermissionState, requestedLocation) },
                            { showHelpCenterFromDenied(showBottomSheet) },
                            viewModel::logEvent,
                        )
                    } else {
                        AwayModeLocationPermissionRationale2Content(
                            { openSettingsIfNotGranted(backgroundLocationPermissionState, requestedLocation) },
                            { showHelpCenterFromDeniedRationale(showBottomSheet) },
                            viewModel::logEvent,
                        )
                    }
                }

                AwayModeSettingsScreenBottomSheetType.REFRESH -> {
                    // Dismiss hides the sheet. Confirm runs toggleAwayMode(true, true), which
                    // still checks background location before calling the view model.
                    AwayModeRefreshBottomSheet(
                        { hideBottomSheet() },
                        { refreshAwayMode(toggleAwayMode) },
                    )
                }
            }
        },
        modifier = modifier,
        sheetState = modalBottomSheetState,
        onDismiss = hideBottomSheet,
        sheetGesturesEnabled = isSheetGestureEnabled,
    ) {
        // rememberUpdatedState keeps the latest navigation bar height available to the padding
        // lambda below.
        val bottomBarPadding by rememberUpdatedState(getNavigationBarHeight())
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(top = getStatusBarHeight())
                    .conditional(!isGestureNavigation()) {
                        padding(bottom = bottomBarPadding)
                    },
        ) {
            // Reading the value here subscribes this content to state changes, so the shown
            // content swaps whenever the state type changes.
            when (readUiState(uiState)) {
                is AwayModeSettingsUiState.Loading -> {
                    ProgressPlaceholder(
                        thicknessRes = R.dimen.progress_bar_thickness_medium,
                        sizeRes = R.dimen.progress_bar_size_xxsmall,
                    )
                }

                is AwayModeSettingsUiState.InitialSetup -> {
                    // Set up goes through onLocationPermissionRequest, which either starts setup
                    // or opens the permission sheet that matches the current grants.
                    AwayModeInitialSetupContent(
                        onSetUpClick = {
                            onLocationPermissionRequest(
                                backgroundLocationPermissionState = backgroundLocationPermissionState,
                                onPermissionResult = onSetupLocationClick,
                                locationPermissionState = locationPermissionState,
                                showBottomSheet = showBottomSheet,
                            )
                        },
                        onLearnMoreClick = { openHelpCenterSheet(showBottomSheet) },
                        onBackClick = onBackClick,
                        trackAnalytics = viewModel::logEvent,
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                is AwayModeSettingsUiState.AwayModeSettings -> {
                    // Cast again because the when subject is a function call result, which gets no
                    // smart cast inside the branch.
                    val settings = readUiState(uiState) as AwayModeSettingsUiState.AwayModeSettings
                    AwayModeSettingsContent(
                        awayModeSettings = settings,
                        diffuserModel = diffuserModel,
                        onAwayModeSettingChanged = { isActive ->
                            changeAwayModeState(toggleAwayMode, isActive)
                        },
                        onMoreOptionsClick = { showLocationSettingsSheet(showBottomSheet) },
                        onMoreInfoClick = { openHelpCenterFromSettings(showBottomSheet) },
                        onTroubleshootClick = { openRefreshSheet(showBottomSheet) },
                        onBackClick = onBackClick,
                        trackAnalytics = viewModel::logEvent,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
        ViewModelMessageHandler(viewModel)
    }
}

/**
 * Acts on the background permission's current status. GRANTED runs the callback straight away.
 * DENIED sets requestedLocation and shows the system prompt. DISABLED sets it and opens the app
 * settings, leaving the result to ON_START.
 */
private fun onPermissionStatusAction(
    permissionState: PuraPermissionState,
    onPermissionResult: () -> Unit,
    requestedLocation: MutableState<Boolean>,
    viewModel: AwayModeSettingsViewModel,
) {
    when (permissionState.permissionStatus) {
        PermissionStatusEnum.GRANTED -> {
            onPermissionResult()
        }

        PermissionStatusEnum.DENIED -> {
            setBooleanState(requestedLocation, true)
            permissionState.launchPermissionRequest { permissionStatus ->
                // If the request left the app, ON_START has already cleared the flag and
                // handles the result there.
                if (!readBooleanState(requestedLocation)) return@launchPermissionRequest
                // The flag is cleared before handling the result, so ON_START cannot handle the
                // same result a second time.
                setBooleanState(requestedLocation, false)
                onPermissionRequestResult(
                    viewModel = viewModel,
                    onPermissionResult = onPermissionResult,
                    status = permissionStatus,
                )
            }
        }

        PermissionStatusEnum.DISABLED -> {
            setBooleanState(requestedLocation, true)
            permissionState.launchPermissionSettings()
        }
    }
}

/**
 * Every result is logged as enabled or not. Only GRANTED runs the callback; for any other status
 * nothing else happens and the current sheet stays open.
 */
private fun onPermissionRequestResult(
    viewModel: AwayModeSettingsViewModel,
    onPermissionResult: () -> Unit,
    status: PermissionStatusEnum,
) {
    trackBackgroundLocationUpdate(
        isEnabled = status == PermissionStatusEnum.GRANTED,
        trackAnalytics = viewModel::logEvent,
    )

    if (status == PermissionStatusEnum.GRANTED) {
        onPermissionResult()
    }
}

/**
 * Help opened from a permission sheet passes false for isReplacing. openHelpCenterSheet and
 * openHelpCenterFromSettings pass true.
 */
private fun showHelpCenterSheet(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.HELP_CENTER,
        false,
    )
}

/**
 * Sets the flag before opening settings, so ON_START checks and logs the grant on return. Unlike
 * openSettingsIfNotGranted, it opens settings without testing the grant first.
 */
private fun openPermissionSettings(permissionState: PuraPermissionState, requestedLocation: MutableState<Boolean>) {
    setBooleanState(requestedLocation, true)
    permissionState.launchPermissionSettings()
}

/**
 * Passes false for isReplacing, like the other help entries reached from permission sheets.
 */
private fun showHelpCenterFromDenied(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.HELP_CENTER,
        false,
    )
}

/**
 * Does nothing when background location is already granted. The flag is set only when a settings
 * trip actually starts.
 */
private fun openSettingsIfNotGranted(permissionState: PuraPermissionState, requestedLocation: MutableState<Boolean>) {
    if (!permissionState.isPermissionGranted()) {
        setBooleanState(requestedLocation, true)
        permissionState.launchPermissionSettings()
    }
}

/**
 * Passes false for isReplacing, like the other help entries reached from permission sheets.
 */
private fun showHelpCenterFromDeniedRationale(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.HELP_CENTER,
        false,
    )
}

/**
 * Opened from the options sheet with isReplacing true.
 */
private fun showRemoveLocationSheet(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.REMOVE_LOCATION,
        true,
    )
}

/**
 * Refresh asks to turn away mode on with the refresh flag set. The LaunchedEffect in the screen
 * reports the outcome from the next settings state.
 */
private fun refreshAwayMode(toggleAwayMode: (Boolean, Boolean) -> Unit) {
    toggleAwayMode(true, true)
}

/**
 * Only starts removal. The loading indicator and the closing of the sheet both follow from later
 * UI state values.
 */
private fun removeLocation(viewModel: AwayModeSettingsViewModel, diffuserId: String) {
    viewModel.onRemoveLocation(diffuserId)
}

/**
 * Opened after foreground location is granted from the first rationale sheet.
 */
private fun showPermissionStep2Sheet(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_STEP_2,
        true,
    )
}

/**
 * Opened when the foreground request returns any status other than GRANTED.
 */
private fun showPermissionDeniedSheet(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_DENIED,
        true,
    )
}

/**
 * Passes false for isReplacing, like the other help entries reached from permission sheets.
 */
private fun showHelpCenterFromRationale(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.HELP_CENTER,
        false,
    )
}

/**
 * The caller's modifier is chained after the fixed height, full width and click handling, so every
 * row keeps the same size and tap target.
 */
@Composable
private fun LocationOptionItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    textColor: Color = PuraTheme.colors.textPrimary,
) {
    Box(
        modifier =
            Modifier
                .height(dimensionResource(R.dimen.away_mode_location_options_item_height))
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .then(modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style =
                PuraTheme.typography.bodySmallSemiBold.copy(
                    color = textColor,
                ),
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun LocationOptionItemPreview(modifier: Modifier = Modifier) {
    PuraTheme {
        LocationOptionItem(
            text = "Setup up a location",
            onClick = {},
        )
    }
}

/**
 * All three rows share one screen state for their tap events. The remove row is drawn in the error
 * colour.
 */
@Composable
private fun LocationSettingsContent(
    onChangeLocationClick: () -> Unit,
    onAdjustRadiusClick: () -> Unit,
    onRemoveLocationClick: () -> Unit,
    trackAnalytics: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val screenState = AwayMode.LocationSettingsScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(screenState, LocalLifecycleOwner.current)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingNormal),
        horizontalAlignment = Alignment.Start,
    ) {
        val changeLabel = stringResource(R.string.away_mode_location_settings_change_location)
        LocationOptionItem(
            text = changeLabel,
            onClick = {
                trackChangeLocationTap(
                    trackAnalytics = trackAnalytics,
                    screenState = screenState,
                    changeLabel = changeLabel,
                    onChangeLocationClick = onChangeLocationClick,
                )
            },
        )
        val adjustLabel = stringResource(R.string.away_mode_location_settings_adjust_radius)
        LocationOptionItem(
            text = adjustLabel,
            onClick = {
                trackAdjustRadiusTap(
                    trackAnalytics = trackAnalytics,
                    screenState = screenState,
                    adjustLabel = adjustLabel,
                    onAdjustRadiusClick = onAdjustRadiusClick,
                )
            },
        )
        val removeLabel = stringResource(R.string.away_mode_location_settings_remove_location)
        LocationOptionItem(
            text = stringResource(R.string.away_mode_location_settings_remove_location),
            onClick = {
                trackRemoveLocationTap(
                    trackAnalytics = trackAnalytics,
                    screenState = screenState,
                    removeLabel = removeLabel,
                    onRemoveLocationClick = onRemoveLocationClick,
                )
            },
            textColor = colorResource(R.color.system_error_dark),
        )
    }
}

/**
 * Logs the tap with the visible label before calling onChangeLocationClick. The event is therefore
 * sent even when the permission check then opens the denied sheet.
 */
private fun trackChangeLocationTap(
    trackAnalytics: (AnalyticsEvent) -> Unit,
    screenState: AwayMode.LocationSettingsScreen,
    changeLabel: String,
    onChangeLocationClick: () -> Unit,
) {
    trackAnalytics(
        DefaultButtonTappedEvent(
            screenState,
            changeLabel,
        ),
    )
    onChangeLocationClick()
}

/**
 * Same order as the change row: the event first, then the callback, which may itself open the
 * denied sheet.
 */
private fun trackAdjustRadiusTap(
    trackAnalytics: (AnalyticsEvent) -> Unit,
    screenState: AwayMode.LocationSettingsScreen,
    adjustLabel: String,
    onAdjustRadiusClick: () -> Unit,
) {
    trackAnalytics(
        DefaultButtonTappedEvent(
            screenState,
            adjustLabel,
        ),
    )
    onAdjustRadiusClick()
}

/**
 * Logs the remove row tap, then opens the remove confirmation through the callback.
 */
private fun trackRemoveLocationTap(
    trackAnalytics: (AnalyticsEvent) -> Unit,
    screenState: AwayMode.LocationSettingsScreen,
    removeLabel: String,
    onRemoveLocationClick: () -> Unit,
) {
    trackAnalytics(
        DefaultButtonTappedEvent(
            screenState,
            removeLabel,
        ),
    )
    onRemoveLocationClick()
}

/**
 * isLoading disables the remove button and swaps its label for a white progress indicator, so the
 * button cannot be tapped again while a removal runs. Cancel stays enabled.
 */
@Composable
private fun RemoveLocationContent(
    onRemoveLocationClick: () -> Unit,
    onCancelClick: () -> Unit,
    trackAnalytics: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
) {
    val screenState = AwayMode.RemoveLocationScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(screenState, LocalLifecycleOwner.current)
    Column(
        modifier =
            modifier
                .padding(
                    top = PuraTheme.globalDimens.paddingSmall,
                    bottom = PuraTheme.globalDimens.padding40,
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.away_mode_remove_location_header),
            modifier =
                Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            style = PuraTheme.typography.bodyXLarge,
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
        val removeLabel = stringResource(R.string.away_mode_remove_location_remove_btn)
        FilledButton(
            onClick = {
                trackRemoveLocationButtonTap(
                    trackAnalytics = trackAnalytics,
                    screenState = screenState,
                    removeLabel = removeLabel,
                    onRemoveLocationClick = onRemoveLocationClick,
                )
            },
            enabled = !isLoading,
        ) {
            ButtonTextOrProgressIndicator(
                removeLabel,
                isLoading,
                colorResource(R.color.white),
            )
        }
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        val cancelLabel = stringResource(R.string.global_cancel)
        TextButton(
            onClick = {
                trackCancelTap(
                    trackAnalytics = trackAnalytics,
                    screenState = screenState,
                    cancelLabel = cancelLabel,
                    onCancelClick = onCancelClick,
                )
            },
        ) {
            // The cancel label uses a semibold style that differs from the intro's learn-more
            // link.
            UnderlinedButtonTextNew(
                cancelLabel,
                style = PuraTheme.typography.bodySmallSemiBold,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun RemoveLocationContentPreview(modifier: Modifier = Modifier) {
    // Previews the loading case, with the remove button disabled and showing progress.
    PuraTheme {
        RemoveLocationContent(
            onRemoveLocationClick = {},
            onCancelClick = {},
            trackAnalytics = {},
            isLoading = true,
        )
    }
}

/**
 * Takes the first branch that matches. Example on API 30 with foreground granted and background
 * not: step two opens. With the same grants on API 29, that branch is skipped and the rationale
 * test decides. No rationale opens the denied sheet; otherwise the sheet that asks for foreground
 * location first opens.
 */
private fun onLocationPermissionRequest(
    backgroundLocationPermissionState: PuraPermissionState,
    onPermissionResult: () -> Unit,
    locationPermissionState: PuraPermissionState,
    showBottomSheet: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit,
) {
    when {
        backgroundLocationPermissionState.isPermissionGranted() -> {
            onPermissionResult()
        }

        locationPermissionState
            .isPermissionGranted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            showBottomSheet(
                AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_STEP_2,
                true,
            )
        }

        !backgroundLocationPermissionState.shouldShowRationale -> {
            showBottomSheet(
                AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_DENIED,
                true,
            )
        }

        else -> {
            showBottomSheet(AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION, true)
        }
    }
}

private fun openHelpCenterSheet(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    // Passes true for isReplacing, unlike help opened from a permission sheet.
    setActive(
        AwayModeSettingsScreenBottomSheetType.HELP_CENTER,
        true,
    )
}

/**
 * The switch never sets the refresh flag, so only the troubleshoot path produces a refresh result
 * message.
 */
private fun changeAwayModeState(toggleAwayMode: (Boolean, Boolean) -> Unit, isActive: Boolean) {
    toggleAwayMode(isActive, false)
}

/**
 * Opened from the overview's menu button with isReplacing true.
 */
private fun showLocationSettingsSheet(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.LOCATION_SETTINGS,
        true,
    )
}

/**
 * Help reached from the overview's info icon passes true for isReplacing.
 */
private fun openHelpCenterFromSettings(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.HELP_CENTER,
        true,
    )
}

/**
 * Opened from the troubleshoot link, which shows only while away mode is on and not changing.
 */
private fun openRefreshSheet(setActive: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit) {
    setActive(
        AwayModeSettingsScreenBottomSheetType.REFRESH,
        true,
    )
}

/**
 * Does nothing unless the state is AwayModeSettings, because the location for the call comes from
 * that state. With background location granted, the view model gets the id, the target value, the
 * refresh flag and the stored location. Otherwise the denied sheet opens and the view model is not
 * called.
 */
private fun onToggleAwayModeChanged(
    backgroundLocationPermissionState: PuraPermissionState,
    viewModel: AwayModeSettingsViewModel,
    diffuserId: String,
    showBottomSheet: (AwayModeSettingsScreenBottomSheetType, Boolean) -> Unit,
    uiState: State<AwayModeSettingsUiState>,
    isActive: Boolean,
    isRefresh: Boolean,
) {
    if (readUiState(uiState) is AwayModeSettingsUiState.AwayModeSettings) {
        val state = readUiState(uiState) as AwayModeSettingsUiState.AwayModeSettings
        if (backgroundLocationPermissionState.isPermissionGranted()) {
            viewModel.onToggleAwayMode(
                diffuserId,
                isActive,
                isRefresh,
                state.location,
            )
        } else {
            showBottomSheet(
                AwayModeSettingsScreenBottomSheetType.LOCATION_PERMISSION_DENIED,
                true,
            )
        }
    }
}

/**
 * Maps the Boolean to a permission state and logs it with AWAY_MODE as the place. It is internal,
 * so it can be called from elsewhere in the module.
 */
internal fun trackBackgroundLocationUpdate(
    isEnabled: Boolean,
    trackAnalytics: (AnalyticsEvent) -> Unit,
) {
    val permissionState = PermissionState.getState(isEnabled)
    trackAnalytics(BackgroundLocationPermissionUpdated(permissionState, PermissionPlace.AWAY_MODE))
}

/**
 * Starts false, meaning no permission prompt or settings trip is pending.
 */
private fun createBooleanState(): MutableState<Boolean> = mutableStateOf(false)

private fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Reading .value inside composition subscribes the caller to changes. From click handlers or
 * coroutines it just returns the current value.
 */
private fun readUiState(state: State<AwayModeSettingsUiState>): AwayModeSettingsUiState = state.value

/**
 * Writing the flag is a snapshot state write. Because the state is saveable, the value survives a
 * recreation while the user is away in settings.
 */
private fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Routes lifecycle events. ON_CREATE loads data, ON_START finishes a pending permission request,
 * ON_DESTROY stops observation, and other events are ignored.
 */
private fun onLifecycleEvent(
    deeplinkArgs: AwayModeSettingsDestination.SubDestinations.Settings.AwayModeSettingsArgs?,
    viewModel: AwayModeSettingsViewModel,
    diffuserId: String,
    coroutineScope: CoroutineScope,
    uiState: State<AwayModeSettingsUiState>,
    requestedLocation: MutableState<Boolean>,
    backgroundLocationPermissionState: PuraPermissionState,
    hideBottomSheet: () -> Unit,
    onSetupLocationClick: () -> Unit,
    event: Lifecycle.Event,
) {
    when (event) {
        // Uses deeplink data only when both the args and their location are present. Args with a
        // null location fall back to loading by diffuser id.
        Lifecycle.Event.ON_CREATE -> {
            val diffuserLocation = deeplinkArgs?.diffuserLocation
            if (deeplinkArgs != null && diffuserLocation != null) {
                viewModel.setInitialData(diffuserLocation, deeplinkArgs.isAwayModeActive)
            } else {
                viewModel.loadInitialData(diffuserId)
            }
        }

        Lifecycle.Event.ON_START -> {
            // Read when ON_START arrives, before the coroutine runs. In Loading or InitialSetup it
            // is false.
            val isActive = (readUiState(uiState) as? AwayModeSettingsUiState.AwayModeSettings)?.isActive ?: false
            // Returning from a permission prompt or the system settings
            if (readBooleanState(requestedLocation)) {
                setBooleanState(requestedLocation, false)
                // The grant is checked inside the coroutine after the return, and the result is
                // logged whether or not it was granted.
                coroutineScope.launch {
                    val isGranted = backgroundLocationPermissionState.isPermissionGranted()
                    trackBackgroundLocationUpdate(isGranted, viewModel::logEvent)
                    if (isGranted) {
                        // On a grant, any open sheet is hidden. Setup starts only if the screen is
                        // still in InitialSetup; from the overview state, only the sheet closes.
                        hideBottomSheet()
                        if (!isActive && readUiState(uiState) is AwayModeSettingsUiState.InitialSetup) {
                            onSetupLocationClick()
                        }
                    }
                }
            }
        }

        Lifecycle.Event.ON_DESTROY -> {
            // Data observation stops when the screen is destroyed.
            viewModel.stopDataObservation()
        }

        else -> Unit
    }
}

/**
 * Intro set-up tap: logs the event with the button label, then runs onSetUpClick, which starts the
 * permission check.
 */
private fun updateInitialSetupButton(
    trackAnalytics: (AnalyticsEvent) -> Unit,
    screenState: AwayMode.IntroScreen,
    setupLabel: String,
    onSetUpClick: () -> Unit,
) {
    trackAnalytics(
        DefaultButtonTappedEvent(
            screenState,
            setupLabel,
        ),
    )
    onSetUpClick()
}

/**
 * Learn-more tap: logs with its label, then opens the help sheet with isReplacing true.
 */
private fun trackLearnMoreTap(
    trackAnalytics: (AnalyticsEvent) -> Unit,
    screenState: AwayMode.IntroScreen,
    learnMoreLabel: String,
    onLearnMoreClick: () -> Unit,
) {
    trackAnalytics(
        DefaultButtonTappedEvent(
            screenState,
            learnMoreLabel,
        ),
    )
    onLearnMoreClick()
}

/**
 * The info icon sends MoreInfoTapped, which carries only the screen state and no label, then opens
 * help.
 */
private fun updateOverviewMoreInfo(
    trackAnalytics: (AnalyticsEvent) -> Unit,
    screenState: AwayMode.OverviewScreen,
    onMoreInfoClick: () -> Unit,
) {
    trackAnalytics(
        MoreInfoTapped(
            screenState,
        ),
    )
    onMoreInfoClick()
}

/**
 * The menu button sends MoreOptionsTapped with only the screen state, then opens the location
 * options sheet.
 */
private fun updateMoreOptions(
    trackAnalytics: (AnalyticsEvent) -> Unit,
    screenState: AwayMode.OverviewScreen,
    onMoreOptionsClick: () -> Unit,
) {
    trackAnalytics(
        MoreOptionsTapped(
            screenState,
        ),
    )
    onMoreOptionsClick()
}

/**
 * Cancel is logged on the remove screen before the sheet is hidden, so the event is sent even
 * though the sheet closes right after.
 */
private fun trackCancelTap(
    trackAnalytics: (AnalyticsEvent) -> Unit,
    screenState: AwayMode.RemoveLocationScreen,
    cancelLabel: String,
    onCancelClick: () -> Unit,
) {
    trackAnalytics(
        DefaultButtonTappedEvent(
            screenState,
            cancelLabel,
        ),
    )
    onCancelClick()
}

/**
 * The remove button's event is logged before the view model call. It can only fire while the
 * button is enabled, that is, while not loading.
 */
private fun trackRemoveLocationButtonTap(
    trackAnalytics: (AnalyticsEvent) -> Unit,
    screenState: AwayMode.RemoveLocationScreen,
    removeLabel: String,
    onRemoveLocationClick: () -> Unit,
) {
    trackAnalytics(
        DefaultButtonTappedEvent(
            screenState,
            removeLabel,
        ),
    )
    onRemoveLocationClick()
}
