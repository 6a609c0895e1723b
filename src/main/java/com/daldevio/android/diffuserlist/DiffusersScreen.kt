/*
 * Shows the user's diffusers, or a loading, offline or empty placeholder, and turns taps and
 * incoming deep links into DiffuserListEvent callbacks for the caller to act on. Data comes from
 * several Koin view models whose flows are collected into Compose state. Loading follows the host
 * lifecycle: it starts on ON_START and stops on ON_STOP. A pending deep link waits until list
 * loading settles, then is resolved against the current items. Overlays are layered in one Box in
 * a fixed order: the first-diffusion dialog, the quick bay actions, the animated placeholders,
 * view-model sheet messages, the schedule-conflict sheet and finally the status banners.
 */
package com.daldevio.android.diffuserlist

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.android.core.AppActionsViewModel
import com.daldevio.android.diffuserlist.firstdiffusionevent.FirstDiffusionEventContent
import com.daldevio.android.diffuserlist.quickactions.BayQuickActionsScreen
import com.daldevio.android.main.AppStatusBanners
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.base.analytics.NoInternetConnectionRetryTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.baseui.viewmodel.UnclaimedDiffuserInfoViewModel
import com.daldevio.cardiffusercontrol.main.navigation.DoOnInitialConnection
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.designsystem.components.ContentPaddingBehindTopBar
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.PuraFullScreenDialog
import com.daldevio.designsystem.components.PuraStatusInfoBannerDefaults
import com.daldevio.designsystem.components.UnableToLoadContentPlaceholder
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.LocalTopBarContentOffset
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.roomprofile.RoomProfileDestination
import com.daldevio.homeonboarding.homesetup.firstdiffusion.FirstDiffusionViewModel
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import unnamed.DiffuserListDLAction
import unnamed.DiffuserListItemStatus
import unnamed.EmptyDiffuserListScreen
import unnamed.QuickBayActionData
import unnamed.StopScheduleConflictSheet
import unnamed.TimerCommand

/**
 * Screen entry point. The diffusers argument is an incoming navigation action that is forwarded to
 * the view model as a deep link, and every user intent leaves through onDiffuserScreenEvent. The
 * view models default to Koin instances, so tests or callers can pass their own.
 */
@Composable
fun DiffusersScreen(
    onDiffuserScreenEvent: (DiffuserListEvent) -> Unit,
    diffusers: MainDLAction.OpenDiffusers?,
    onAppStatusBannerDisplayChanged: (Boolean) -> Unit,
    viewModel: DiffuserListViewModel = koinViewModel(),
    unclaimedDiffuserInfoViewModel: UnclaimedDiffuserInfoViewModel = koinViewModel(),
    firstDiffusionViewModel: FirstDiffusionViewModel = koinViewModel(),
    appActionsViewModel: AppActionsViewModel = koinViewModel()
) {
    // Each flow is collected through collectAsStateWithLifecycle, which by default collects only
    // while the lifecycle is at least STARTED, so values do not update while the screen is
    // stopped.
    val isPullToRefreshEnabled by viewModel.isPullToRefreshEnabled.collectAsStateWithLifecycle()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val stoppedDiffuserWithActiveSchedule by viewModel.onStoppedDiffuserWithActiveSchedule.collectAsStateWithLifecycle()
    val connectionState by viewModel.connectionState.collectAsStateWithLifecycle()
    val pendingDeepLink by viewModel.pendingDeeplink.collectAsStateWithLifecycle()
    // While this is non-null, the first-diffusion full-screen dialog further down stays on screen.
    // It is cleared only through resetFirstDiffusionEventData.
    val firstDiffusionEventData by firstDiffusionViewModel.firstDiffusionEventData.collectAsStateWithLifecycle()

    // Shared state for Quick Bay Actions Sheet
    var quickBayActionData: QuickBayActionData? by remember { mutableStateOf(value = null) }

    val currentLifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: if the owner changes, the observer is removed from the old
    // lifecycle and a new one is added. An observer added to a lifecycle that is already started
    // is caught up and receives ON_START at once.
    DisposableEffect(currentLifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    // Observation of device fetch and connection status is started before data
                    // loading is set up. On every start the forgotten-diffuser name, if any, is
                    // checked again and shown as a message.
                    viewModel.startDeviceFetchAndConnectionStatusObservation()
                    viewModel.setupDataLoading()
                    unclaimedDiffuserInfoViewModel.nameOfForgottenDiffuser?.let { name ->
                        viewModel.showDiffuserForgottenMessage(name)
                    }
                }

                Lifecycle.Event.ON_STOP -> {
                    // ON_STOP only stops data loading. The device and connection observation
                    // started in ON_START is not undone here.
                    viewModel.stopDataLoading()
                }

                else -> {}
            }
        }
        currentLifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            currentLifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Runs again whenever a different action object arrives. A null action does nothing, so after
    // a plain navigation to the list no deep link is processed.
    LaunchedEffect(diffusers) {
        diffusers?.let { diffusers ->
            viewModel.processDeepLink(diffusers)
        }
    }

    // Waits up to 30 seconds for the list to finish loading before the
    // pending deep link is handled.
    LaunchedEffect(pendingDeepLink) {
        // Announcements skip the wait, because isDeepLinkPending is false for them. Other actions
        // poll once a second while the list is loading or refreshing. Example: if loading finishes
        // after 3.4 s, the loop exits on its fourth check, at about 4 s. If it never finishes, the
        // loop gives up after 30 checks and the action is handled against whatever items exist.
        if (pendingDeepLink.isDeepLinkPending()) {
            var attempt = 0
            // state is read through its delegate on each pass, so the loop sees the latest UI
            // state and not the value captured at launch.
            while (attempt < 30 && (state.isLoadingDiffusers || state.isRefreshing)) {
                delay(1000)
                attempt++
            }
        }
        // Each branch resolves its target against state.items at this moment. A diffuser that
        // cannot be found makes that branch do nothing, without an error.
        pendingDeepLink?.consume { action, _ ->
            when (action) {
                is DiffuserListDLAction.Retry -> {
                    onDiffuserScreenEvent(DiffuserListEvent.Retry)
                }

                is DiffuserListDLAction.StartTimer -> {
                    // resolveDiffuserId maps the link's diffuser key to an id from the listed
                    // items. A null result drops the timer request.
                    val diffuserId = DiffuserListDLAction.resolveDiffuserId(action.diffuserKey, state.items)
                    if (diffuserId != null) {
                        val intensity = FragranceIntensity.MEDIUM
                        // Timestamps are Unix seconds. Example: durationMinutes = 45 gives 2700 s,
                        // so a start of 1_000_000 yields an end of 1_002_700. Intensity is always
                        // MEDIUM for timers started this way.
                        val start = System.currentTimeMillis() / 1000
                        val end = action.durationMinutes.toDuration(DurationUnit.MINUTES).inWholeSeconds + start
                        appActionsViewModel.requestTimerChange(
                            diffuserId,
                            TimerCommand(start, end, action.bayType, intensity, true)
                        )
                    }
                }

                is DiffuserListDLAction.OpenFirstBay -> {
                    val diffuserId = DiffuserListDLAction.resolveBayDiffuserId(action.diffuserKey, state.items)
                    if (diffuserId != null) {
                        // The model is taken from the item whose id was just resolved from the
                        // same list. The bay opened is always FIRST_BAY, whatever the link names.
                        val model = state.items.first { it.diffuserId == diffuserId }.diffuser.diffuserModel
                        onDiffuserScreenEvent(DiffuserListEvent.OpenBay(diffuserId, DiffuserBayType.FIRST_BAY, model))
                    }
                }

                is DiffuserListDLAction.Flag -> {
                    onDiffuserScreenEvent(DiffuserListEvent.FlagChanged(action.value))
                }

                is DiffuserListDLAction.OpenDiffuser -> {
                    // Opens details only when the id is present in the current list, and passes
                    // along that item's model.
                    val item = state.items.firstOrNull { it.diffuserId == action.diffuserId }
                    if (item != null) {
                        onDiffuserScreenEvent(
                            DiffuserListEvent.OpenDiffuserDetails(action.diffuserId, item.diffuser.diffuserModel)
                        )
                    }
                }

                is DiffuserListDLAction.OpenRoomProfile -> {
                    // Only home diffusers have a room profile. Any other diffuser type, or an id
                    // that is not found, leaves diffuser null and nothing happens.
                    val diffuser = state.items
                        .firstOrNull { it.diffuserId == action.diffuserId }
                        ?.diffuser as? HomeDiffuser
                    if (diffuser != null) {
                        // A missing room profile becomes empty strings for type and room name. The
                        // hardware version is passed as its string form, and the built route rides
                        // along in OpenDiffuserDetails.
                        val route = RoomProfileDestination.buildRoute(
                            RoomProfileDestination.RoomProfileArgs(
                                diffuserId = diffuser.diffuserId,
                                diffuserType = diffuser.roomProfile?.type ?: "",
                                diffuserName = diffuser.diffuserName.name.value,
                                hwVersion = diffuser.info.hwVersion.toString(),
                                roomName = diffuser.roomProfile?.name ?: "",
                            )
                        )
                        onDiffuserScreenEvent(
                            DiffuserListEvent.OpenDiffuserDetails(diffuser.diffuserId, diffuser.diffuserModel, route)
                        )
                    }
                }

                is DiffuserListDLAction.Announcement -> {
                    // The announcement fields are forwarded unchanged. This branch does not depend
                    // on state.items, which is why it skips the loading wait.
                    onDiffuserScreenEvent(
                        DiffuserListEvent.Announcement(
                            action.title,
                            action.message,
                            action.imageUrl,
                            action.primaryButtonText,
                            action.secondaryButtonText,
                            action.link
                        )
                    )
                }

                else -> {}
            }
        }
    }

    // One splash-background colour is used for the Box background and the top-bar filler. The
    // progress placeholder resolves the same resource itself.
    val defaultColor = colorResource(id = R.color.bg_splash_screen)

    // Children of this Box are stacked in the order written, so each later overlay is drawn above
    // the list and the overlays before it.
    PuraTheme {
        Box(
            modifier = Modifier
                .background(defaultColor)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The list is composed only when there are items. The loading, offline and empty cases
            // are drawn by the AnimatedContent below, which can sit over the list while a reload
            // runs.
            if (state.items.isNotEmpty()) {
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                    modifier = Modifier
                        .run {
                            // Leave room for the status banner when offline or reconnecting
                            if (state.isOnline && connectionState != DeviceStateObserverConnectionStatus.RECONNECTING && connectionState != DeviceStateObserverConnectionStatus.TIMED_OUT) {
                                this
                            } else {
                                // The bottom padding equals the main-screen banner height, under
                                // the same offline, RECONNECTING or TIMED_OUT conditions for which
                                // AppStatusBanners shows its banner. That banner is drawn over the
                                // bottom of the list.
                                padding(bottom = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions().bannerHeight())
                            }
                        }
                ) {
                    // Fills the area behind the top bar with the background colour, sized by the
                    // current top-bar content offset.
                    ContentPaddingBehindTopBar(LocalTopBarContentOffset.current.value, defaultColor)

                    // The refresh indicator follows isPullToRefreshEnabled rather than
                    // state.isRefreshing. Pulling calls restartDataLoading, the same method used
                    // by the banner and retry paths.
                    DiffuserListScreen(
                        diffusers = state.items,
                        isRefreshing = isPullToRefreshEnabled,
                        onPullToRefresh = viewModel::restartDataLoading,
                        onOpenCarDiffuserControlClick = { selectedCarDiffuser, selectedCarDiffuserVersion, isFirstConnection ->
                            onDiffuserScreenEvent(
                                DiffuserListEvent.CarDiffuserSelected(
                                    diffuserId = selectedCarDiffuser,
                                    diffuserHwVersion = selectedCarDiffuserVersion,
                                    onInitialConnection = if (isFirstConnection) DoOnInitialConnection.SHOW_SWAP_FRAGRANCE else null,
                                )
                            )
                        },
                        onOpenDiffuserControlClick = { diffuserId, diffuserModel, bayType, isFromPush ->
                            onDiffuserScreenEvent(
                                DiffuserListEvent.DiffuserTapped(
                                    diffuserId = diffuserId,
                                    diffuserTypeName = diffuserModel,
                                    selectedBay = bayType,
                                    didSelectBayFromPushNotification = isFromPush
                                )
                            )
                        },
                        onOpenLightControlClick = { diffuser ->
                            if (diffuser is HomeDiffuser) {
                                // A home diffuser whose away mode is active and outside gets the
                                // away-mode-outside event instead of light settings. Non-home
                                // diffusers ignore the light control tap.
                                if (diffuser.awayMode.isActive && diffuser.awayMode.isOutside) {
                                    onDiffuserScreenEvent(
                                        DiffuserListEvent.AwayModeOutside(
                                            diffuserId = diffuser.diffuserId,
                                            name = diffuser.diffuserName.name,
                                            bayType = diffuser.diffuserModel,
                                        )
                                    )
                                } else {
                                    // Uses the active light settings if there are any, otherwise
                                    // the diffuser's default light settings, along with the active
                                    // controller.
                                    onDiffuserScreenEvent(
                                        DiffuserListEvent.LightSettings(
                                            diffuserId = diffuser.diffuserId,
                                            settings = diffuser.getActiveLightSettings()
                                                ?: diffuser.defaultSettings.lightSettings,
                                            controller = diffuser.activeController
                                        )
                                    )
                                }
                            }
                        },
                        onOpenQuickBayActionsClick = { openQuickBayActionData ->
                            onDiffuserScreenEvent(
                                DiffuserListEvent.QuickBay(
                                    diffuserId = openQuickBayActionData.diffuser.diffuserId,
                                    selectedBay = openQuickBayActionData.bayType
                                )
                            )
                            quickBayActionData = openQuickBayActionData
                        },
                        onDiffuserStatusClick = { diffuser, diffuserItemStatus ->
                            when (diffuserItemStatus) {
                                is DiffuserListItemStatus.Timer -> {
                                    // Statuses map to events by their subtype. Where a subtype
                                    // needs a HomeDiffuser or CarDiffuser and the tapped diffuser
                                    // is another kind, the tap does nothing.
                                    onDiffuserScreenEvent(
                                        DiffuserListEvent.Timer(
                                            diffuserId = diffuser.diffuserId,
                                            model = diffuser.diffuserModel,
                                        )
                                    )
                                }

                                is DiffuserListItemStatus.Schedule -> {
                                    if (diffuser is HomeDiffuser) {
                                        // Schedule, always-on and setup-incomplete statuses all
                                        // stop the bay with `forceUpdate = false`. Only the
                                        // schedule-conflict sheet passes true.
                                        viewModel.onStopBay(diffuser, forceUpdate = false)
                                    }
                                }

                                is DiffuserListItemStatus.AwayMode -> {
                                    if (diffuser is HomeDiffuser) {
                                        onDiffuserScreenEvent(
                                            DiffuserListEvent.AwayMode(
                                                diffuserId = diffuser.diffuserId,
                                                name = diffuser.diffuserName.name,
                                                diffuserAwayMode = diffuser.awayMode,
                                                type = diffuser.diffuserModel
                                            )
                                        )
                                    }
                                }

                                is DiffuserListItemStatus.LowFragrance -> {
                                    // Passes the status's bay type and name pairing, so the
                                    // receiver knows which bay is low.
                                    onDiffuserScreenEvent(
                                        DiffuserListEvent.FragranceLow(
                                            diffuser = diffuser,
                                            status = diffuserItemStatus.bayTypeAndName,
                                        )
                                    )
                                }

                                is DiffuserListItemStatus.InvalidFragranceData -> {
                                    // Invalid fragrance data is handled by reloading everything,
                                    // not by opening a screen.
                                    viewModel.restartDataLoading()
                                }

                                is DiffuserListItemStatus.AlwaysOn -> {
                                    if (diffuser is HomeDiffuser) {
                                        viewModel.onStopBay(diffuser, forceUpdate = false)
                                    }
                                }

                                is DiffuserListItemStatus.DiffuserOffline -> {
                                    // An offline status asks the caller to reconnect this
                                    // diffuser, identified by id and model.
                                    onDiffuserScreenEvent(
                                        DiffuserListEvent.Reconnect(
                                            diffuserId = diffuser.diffuserId,
                                            model = diffuser.diffuserModel
                                        )
                                    )
                                }

                                is DiffuserListItemStatus.LowCarFragrance -> {
                                    // Low car fragrance reopens car control with
                                    // SHOW_SWAP_FRAGRANCE, the same option a first connection uses
                                    // from the car control tap.
                                    if (diffuser is CarDiffuser) {
                                        onDiffuserScreenEvent(
                                            DiffuserListEvent.CarDiffuserSelected(
                                                diffuserId = diffuser.diffuserId,
                                                diffuserHwVersion = diffuser.deviceVersion,
                                                onInitialConnection = DoOnInitialConnection.SHOW_SWAP_FRAGRANCE
                                            )
                                        )
                                    }
                                }

                                is DiffuserListItemStatus.SetupIncomplete -> {
                                    if (diffuser is HomeDiffuser) {
                                        viewModel.onStopBay(diffuser, forceUpdate = false)
                                    }
                                }

                                is DiffuserListItemStatus.FirmwareUpdateAvailable -> {
                                    // A car firmware update opens car control with
                                    // OPEN_DIFFUSER_INFO instead.
                                    if (diffuser is CarDiffuser) {
                                        onDiffuserScreenEvent(
                                            DiffuserListEvent.CarDiffuserSelected(
                                                diffuserId = diffuser.diffuserId,
                                                diffuserHwVersion = diffuser.deviceVersion,
                                                onInitialConnection = DoOnInitialConnection.OPEN_DIFFUSER_INFO,
                                            )
                                        )
                                    }
                                }

                                else -> {}
                            }
                        },
                        onOpenHomeAddFragrance = { diffuserId, emptyBay, diffuserModel ->
                            onDiffuserScreenEvent(
                                DiffuserListEvent.EmptyBay(
                                    diffuserId = diffuserId,
                                    bayType = emptyBay,
                                    model = diffuserModel
                                )
                            )
                        },
                        // No screen event exists for the info icon; the item logs the tap itself.
                        onOpenAutoAlternateFragrancesInfoIconClick = {},
                        onDiffuserPositionChanged = viewModel::updateDiffuserPosition
                    )
                }
            }

            // The dialog's content takes eventData.selectedBay as a pair: first is the bay type,
            // used for its index and for DiffuserTapped, and second is the bay passed to the
            // content.
            firstDiffusionEventData?.let { eventData ->
                PuraFullScreenDialog(
                    onDialogDismiss = firstDiffusionViewModel::resetFirstDiffusionEventData
                ) {
                    val selectedBay = eventData.selectedBay.first
                    val bay = eventData.selectedBay.second
                    FirstDiffusionEventContent(
                        eventData.diffuserId,
                        selectedBay.bayIndex,
                        bay,
                        firstDiffusionViewModel::logEvent,
                        firstDiffusionViewModel::resetFirstDiffusionEventData,
                        {
                            // The content's last callback opens the diffuser with
                            // didSelectBayFromPushNotification set to true, then clears the event
                            // data so the dialog goes away.
                            onDiffuserScreenEvent(
                                DiffuserListEvent.DiffuserTapped(
                                    diffuserId = eventData.diffuserId,
                                    diffuserTypeName = eventData.diffuserModel,
                                    selectedBay = selectedBay,
                                    didSelectBayFromPushNotification = true
                                )
                            )
                            firstDiffusionViewModel.resetFirstDiffusionEventData()
                        }
                    )
                }
            }

            // The quick actions overlay shows while quickBayActionData is set by
            // onOpenQuickBayActionsClick. Because it is held in remember and not rememberSaveable,
            // it is lost if the activity is recreated.
            quickBayActionData?.let { actionData ->
                key(actionData.diffuser.diffuserId) {
                    BayQuickActionsScreen(
                        actionData.rect,
                        actionData.bayType,
                        actionData.diffuser,
                        {
                            // Away mode is opened from the quick actions with the snapshot of the
                            // diffuser taken when the overlay was opened.
                            onDiffuserScreenEvent(
                                DiffuserListEvent.AwayMode(
                                    diffuserId = actionData.diffuser.diffuserId,
                                    name = actionData.diffuser.diffuserName.name,
                                    diffuserAwayMode = actionData.diffuser.awayMode,
                                    type = actionData.diffuser.diffuserModel
                                )
                            )
                        },
                        {
                            // This callback only reports Close. The overlay stays composed because
                            // quickBayActionData is left as it is.
                            onDiffuserScreenEvent(DiffuserListEvent.Close)
                        },
                        {
                            // Reports Close and also clears the data, which removes the overlay
                            // from the Box.
                            onDiffuserScreenEvent(DiffuserListEvent.Close)
                            quickBayActionData = null
                        }
                    )
                }
            }

            // Entering content fades in and scales up from 92% over 250 ms after a 90 ms delay,
            // while the outgoing content fades out over 250 ms. A new state value that differs
            // from the previous one starts a new transition.
            AnimatedContent(
                targetState = state,
                transitionSpec = {
                    val duration = 250
                    fadeIn(tween(duration, delayMillis = 90)) + scaleIn(
                        animationSpec = tween(durationMillis = duration, delayMillis = 90),
                        initialScale = 0.92f
                    ) togetherWith fadeOut(tween(duration))
                },
                label = "DiffusersScreenAnim"
            ) { targetUiState ->
                when {
                    // The branches are checked in order, so loading wins over offline and empty.
                    // When there are items and nothing is loading, no branch matches and the
                    // animated layer is empty, leaving the list visible.
                    targetUiState.isLoadingDiffusers -> {
                        ProgressPlaceholder(
                            modifier = Modifier
                                .fillMaxSize(),
                            color = colorResource(id = R.color.bg_splash_screen),
                            thicknessRes = R.dimen.progress_bar_thickness_medium,
                            sizeRes = R.dimen.progress_bar_size_xxsmall
                        )
                    }

                    // Shown only with no items and no connection. Retry logs the tap before
                    // restarting loading.
                    targetUiState.items.isEmpty() && !targetUiState.isOnline -> {
                        UnableToLoadContentPlaceholder(
                            onRetry = {
                                viewModel.logEvent(NoInternetConnectionRetryTapped())
                                viewModel.restartDataLoading()
                            }
                        )
                    }

                    // The online, no-items case offers setup and shop actions, with logging
                    // delegated to the view model.
                    targetUiState.items.isEmpty() -> {
                        EmptyDiffuserListScreen(
                            onSetupDiffuserClick = { onDiffuserScreenEvent(DiffuserListEvent.Add) },
                            onShopDiffusersClick = { onDiffuserScreenEvent(DiffuserListEvent.Shop) },
                            logEvent = viewModel::logEvent,
                        )
                    }
                }
            }

            // Placed after the list and placeholders, so anything it shows is above them in the
            // Box.
            ViewModelBottomSheetMessageHandler(viewModel)

            // On stop-and-autostop, stoppedDiffuserWithActiveSchedule is read at tap time and
            // onStopBay is called with forceUpdate = true before the prompt is dismissed.
            if (stoppedDiffuserWithActiveSchedule != null) {
                StopRunningScheduleConflict(
                    onStopAutostop = {
                        viewModel.onStopBay(stoppedDiffuserWithActiveSchedule!!, forceUpdate = true)
                        viewModel.dismissScheduleActivePrompt()
                    },
                    onDismissSheet = viewModel::dismissScheduleActivePrompt
                )
            }

            // Drawn last so the banners sit above everything else. They get the item count, the
            // online flag, the reconnecting and timed-out flags, the shared reload action, and the
            // caller's display-change callback.
            AppStatusBanners(
                state.items.size,
                state.isOnline,
                connectionState == DeviceStateObserverConnectionStatus.RECONNECTING,
                connectionState == DeviceStateObserverConnectionStatus.TIMED_OUT,
                viewModel::restartDataLoading,
                onAppStatusBannerDisplayChanged
            )
        }
    }
}

// Announcements are handled right away; other deep links wait for the list.
private fun DiffuserListDLAction?.isDeepLinkPending(): Boolean =
    this != null && this !is DiffuserListDLAction.Announcement

/**
 * Full-screen dialog holding a bottom sheet that starts Hidden and slides up once on entry. Both
 * sheet buttons, sheet dismissal and dialog dismissal end in one of the two callbacks.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun StopRunningScheduleConflict(
    onStopAutostop: () -> Unit,
    onDismissSheet: () -> Unit,
) {
    // The sheet state is remembered across recompositions, so it is not reset back to Hidden while
    // the sheet is on screen.
    val bottomSheetState =
        rememberModalBottomSheetStateWrapper(
            ModalBottomSheetValue.Hidden,
            true,
            true,
        )

    val coroutineScope = rememberCoroutineScope()

    // Both helpers launch in the remembered composition scope. That scope is cancelled when this
    // composable leaves the composition, so a hide animation in flight stops if the caller removes
    // the sheet first.
    fun hideBottomSheet() {
        coroutineScope.launch { bottomSheetState.hide() }
    }

    fun showBottomSheet() {
        coroutineScope.launch { bottomSheetState.show() }
    }

    // Keyed on Unit, this runs once each time the composable enters the composition, giving the
    // sheet its slide-up from Hidden.
    LaunchedEffect(key1 = Unit) {
        showBottomSheet()
    }

    // Dismissing the dialog itself calls onDismissSheet directly, without hiding the sheet first.
    PuraFullScreenDialog(
        onDialogDismiss = onDismissSheet
    ) {
        // content is empty, so only the sheet is visible inside the dialog.
        ModalBottomSheetLayout(
            sheetContent = {
                StopScheduleConflictSheet(
                    {
                        // The hide is launched and not awaited, so onDismissSheet runs at once,
                        // before the animation has finished.
                        hideBottomSheet()
                        onDismissSheet()
                    },
                    {
                        // The same ordering applies on confirm: the hide starts, then
                        // onStopAutostop runs right away.
                        hideBottomSheet()
                        onStopAutostop()
                    }
                )
            },
            sheetState = bottomSheetState,
            onDismiss = {
                hideBottomSheet()
                onDismissSheet()
            },
            sheetGesturesEnabled = true,
            content = {}
        )
    }
}
