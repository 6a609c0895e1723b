/*
 * Builds the diffusers listing screen by collecting several view model flows into state and
 * drawing them as layers stacked in one Box. A lifecycle observer starts the data and connection
 * observers on each start and cancels them on each stop. Item taps are mapped to
 * DiffusersScreenEvent values for the caller, except restarts, toggles and reordering, which go
 * straight to the view model. Local quickBayAction state and the view model's scheduleState decide
 * whether the add-fragrance sheet and the stop-schedule sheet are shown.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Diffusers Listing Screen
 *
 * Displays the list of the user's diffusers, or a loading, offline or empty state
 * when there is nothing to list.
 */
@Composable
fun DiffusersScreen(
    onDiffuserScreenEvent: (DiffusersScreenEvent) -> Unit,
    navArgs: DiffuserNavArgs?,
    viewModel: DiffusersViewModel = koinViewModel(),
    unclaimedViewModel: UnclaimedDiffuserInfoViewModel = koinViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Each new
    // value recomposes the readers of that state.
    val diffuserListUIState by viewModel.uiState.collectAsStateWithLifecycle()
    // deviceState drives the list, the AnimatedContent target and the connection banner inputs, so
    // one change here can update all three.
    val deviceState by viewModel.diffuserListFlow().collectAsStateWithLifecycle()
    val scheduleState by viewModel.scheduleStateFlow().collectAsStateWithLifecycle()
    val connectionState by viewModel.connectionStateFlow().collectAsStateWithLifecycle()
    val selectedUri by viewModel.selectedUriFlow().collectAsStateWithLifecycle()
    // This is held only in composition. It is set when a quick schedule tap opens the sheet and
    // cleared only by the sheet's last callback. It does not survive leaving the composition.
    var quickBayAction by remember { mutableStateOf<QuickBayActionData?>(null) }

    // Start observing data when the screen starts and cancel the work when it stops
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner removes the observer from the old lifecycle and adds
    // a fresh one to the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        // addObserver replays events up to the current state. A screen that is already started
        // therefore still gets ON_START at once.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    viewModel.observeConnectionState()
                    viewModel.observeDiffuserListData()
                    // A pending name is shown as the forgotten message only if one is present. A
                    // null result shows nothing.
                    unclaimedViewModel.consumePendingDiffuserName()?.let { viewModel.showForgottenMessage(it) }
                }
                // This pairs with ON_START. Each stop cancels the view model's work, and the next
                // start calls the observe methods again.
                Lifecycle.Event.ON_STOP -> {
                    viewModel.cancelAllTasks()
                }
                else -> { /* Ignore other events */ }
            }
        }
        // The observer is registered during the effect and removed in onDispose, so the lifecycle
        // keeps no observer after the effect leaves the composition.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Unregister when the effect leaves the composition
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // This reruns whenever navArgs changes. With null args, no URI listener is registered.
    LaunchedEffect(navArgs) {
        navArgs?.let { args ->
            viewModel.registerUriListener(args)
        }
    }
    // This restarts for each new selectedUri. SetUp opens the add-diffuser flow, and other result
    // types besides Success are ignored.
    LaunchedEffect(selectedUri) {
        selectedUri?.consume { result, _ ->
            when (result) {
                is UriResultState.SetUp -> onDiffuserScreenEvent(DiffusersScreenEvent.AddDiffuser)
                is UriResultState.Success -> {
                    // The Success value is passed through unchanged to the caller inside
                    // UriReceived.
                    onDiffuserScreenEvent(DiffusersScreenEvent.UriReceived(result.value))
                }
                else -> {}
            }
        }
    }
    // The colour is read once and shared by the Box background and MainTopBar, so both use the
    // same colour.
    val color = colorResource(R.color.bg_splash_screen)
    ProvideTopBarContentOffset {
        Box(
            modifier = Modifier
                .background(color)
                .fillMaxSize()
        ) {
            // The list is drawn only when it has items. Loading, retry and empty states come from
            // AnimatedContentBody further down.
            if (deviceState.list.isNotEmpty()) {
                // Bottom padding is dropped only when isEmpty is true and the connection is
                // neither RECONNECTING nor TIMED_OUT. For example, a list of two items with
                // isEmpty=false is always padded by connectionBannerHeight.
                val columnModifier = if (deviceState.isEmpty &&
                    connectionState != ConnectionState.RECONNECTING &&
                    connectionState != ConnectionState.TIMED_OUT
                ) {
                    Modifier
                } else {
                    Modifier.padding(bottom = AppTheme.dimens.connectionBannerHeight)
                }
                Column(modifier = columnModifier) {
                    // The title is read from the current value of LocalTopBarState when this
                    // composes.
                    MainTopBar(title = LocalTopBarState.current.value.title, backgroundColor = color)
                    DiffuserListScreen(
                        deviceState.list,
                        diffuserListUIState,
                        onRestartDataLoading = viewModel::restartDataLoading,
                        onCarDiffuserItemClicked = { selectedCarDiffuser, selectedCarDiffuserVersion ->
                            onDiffuserScreenEvent(
                                DiffusersScreenEvent.CarDiffuserSelected(
                                    selectedCarDiffuser,
                                    selectedCarDiffuserVersion,
                                    null
                                )
                            )
                        },
                        onBayDiffuserItemClicked = { diffuserId, diffuserModel, bayType ->
                            onDiffuserScreenEvent(
                                DiffusersScreenEvent.BayDiffuserSelected(
                                    diffuserId,
                                    diffuserModel,
                                    bayType
                                )
                            )
                        },
                        onDiffuserClicked = { diffuser ->
                            if (diffuser is HomeDiffuser) {
                                // Both flags must be true to open the running schedule. A schedule
                                // that is enabled but not running goes to CreateSchedule instead.
                                // Taps on diffusers that are not HomeDiffuser do nothing.
                                if (diffuser.schedule.isEnabled && diffuser.schedule.isRunning) {
                                    onDiffuserScreenEvent(
                                        DiffusersScreenEvent.OpenRunningSchedule(
                                            diffuser.id,
                                            diffuser.info.model,
                                            diffuser.name
                                        )
                                    )
                                } else {
                                    // The fragrance is the selected one, or the primary bay's
                                    // fragrance when selectedFragrance is null.
                                    onDiffuserScreenEvent(
                                        DiffusersScreenEvent.CreateSchedule(
                                            diffuser.id,
                                            diffuser.selectedFragrance ?: diffuser.primaryBay.fragrance,
                                            diffuser.bays
                                        )
                                    )
                                }
                            }
                        },
                        onQuickScheduleClicked = { openQuickBayActionData ->
                            onDiffuserScreenEvent(
                                DiffusersScreenEvent.OpenQuickBay(
                                    openQuickBayActionData.diffuser.id,
                                    openQuickBayActionData.bayType
                                )
                            )
                            quickBayAction = openQuickBayActionData
                        },
                        onItemStatusClicked = { diffuser, diffuserItemStatus ->
                            when (diffuserItemStatus) {
                                is DiffuserItemStatus.SetUpRequired -> onDiffuserScreenEvent(
                                    DiffusersScreenEvent.SetUpDiffuser(diffuser.id, diffuser.name)
                                )
                                is DiffuserItemStatus.LoadingFailed -> viewModel.restartDataLoading()
                                is DiffuserItemStatus.Disconnected -> onDiffuserScreenEvent(
                                    DiffusersScreenEvent.ReconnectDiffuser(diffuser.id)
                                )
                                is DiffuserItemStatus.BayWarning -> onDiffuserScreenEvent(
                                    DiffusersScreenEvent.ShowBayWarning(diffuser, diffuserItemStatus.value)
                                )
                                is DiffuserItemStatus.DiffuserWarning -> onDiffuserScreenEvent(
                                    DiffusersScreenEvent.ShowDiffuserWarning(diffuser, diffuserItemStatus.value)
                                )
                                is DiffuserItemStatus.SettingsRequested -> if (diffuser is HomeDiffuser) {
                                    // The settings request acts only for HomeDiffuser, because it
                                    // needs info.model and schedule.
                                    onDiffuserScreenEvent(
                                        DiffusersScreenEvent.OpenDiffuserSettings(
                                            diffuser.id,
                                            diffuser.info.model,
                                            diffuser.schedule,
                                            diffuser.name
                                        )
                                    )
                                }
                                is DiffuserItemStatus.StartRequested,
                                is DiffuserItemStatus.StopRequested,
                                is DiffuserItemStatus.ResumeRequested -> if (diffuser is HomeDiffuser) {
                                    // Start, stop and resume all call the same toggle with false.
                                    // The conflict sheet's confirm calls it with true.
                                    viewModel.toggleDiffuser(diffuser, false)
                                }
                                is DiffuserItemStatus.SwapFragrance -> if (diffuser is CarDiffuser) {
                                    // Swap and info reuse CarDiffuserSelected with an action. A
                                    // plain car item tap sends the same event with a null action.
                                    onDiffuserScreenEvent(
                                        DiffusersScreenEvent.CarDiffuserSelected(
                                            diffuser.id,
                                            diffuser.version,
                                            CarDiffuserAction.SHOW_SWAP_FRAGRANCE
                                        )
                                    )
                                }
                                is DiffuserItemStatus.DiffuserInfo -> if (diffuser is CarDiffuser) {
                                    onDiffuserScreenEvent(
                                        DiffusersScreenEvent.CarDiffuserSelected(
                                            diffuser.id,
                                            diffuser.version,
                                            CarDiffuserAction.OPEN_DIFFUSER_INFO
                                        )
                                    )
                                }
                                else -> {}
                            }
                        },
                        onBayEmptyStateClicked = { diffuserId, emptyBay, diffuserModel ->
                            onDiffuserScreenEvent(
                                DiffusersScreenEvent.EmptyBaySelected(
                                    diffuserId,
                                    emptyBay,
                                    diffuserModel
                                )
                            )
                        },
                        onDiffuserPositionChanged = viewModel::updateDiffuserPosition,
                    )
                }
            }

            // The Box draws its children in order, so this sheet is drawn above the list and below
            // the AnimatedContent, overlays, conflict sheet and banner. key(data.diffuser.id)
            // resets the sheet's remembered state when a different diffuser is picked.
            quickBayAction?.let { data ->
                key(data.diffuser.id) {
                    // The three trailing lambdas are passed by position, so their order must match
                    // AddFragranceSheet's parameters.
                    AddFragranceSheet(
                        data.bay,
                        data.bayType,
                        data.diffuser,
                        {
                            // Opening settings leaves quickBayAction set, so the sheet stays in
                            // composition.
                            onDiffuserScreenEvent(
                                DiffusersScreenEvent.OpenDiffuserSettings(
                                    data.diffuser.id,
                                    data.diffuser.info.model,
                                    data.diffuser.schedule,
                                    data.diffuser.name
                                )
                            )
                        },
                        { onDiffuserScreenEvent(DiffusersScreenEvent.QuickBayFinished) },
                        {
                            // Only this callback clears quickBayAction and removes the sheet. The
                            // one before it sends the same event but keeps the sheet.
                            onDiffuserScreenEvent(DiffusersScreenEvent.QuickBayFinished)
                            quickBayAction = null
                        }
                    )
                }
            }

            // Incoming content waits 90 ms, then fades in and scales from 0.92 to 1 over 250 ms.
            // Outgoing content fades out over 250 ms with no delay. A new deviceState that equals
            // the current one starts no transition.
            AnimatedContent(
                targetState = deviceState,
                transitionSpec = {
                    (fadeIn(tween(250, 90)) + scaleIn(tween(250, 90), initialScale = 0.92f))
                        .togetherWith(fadeOut(tween(250)))
                },
                label = "DiffusersScreenAnim"
            ) { targetUiState ->
                AnimatedContentBody(viewModel, onDiffuserScreenEvent, targetUiState)
            }

            // The overlays read the view model directly and are drawn above the list and the
            // animated placeholders.
            DiffuserListOverlays(viewModel)

            // A non-null scheduleState shows the conflict sheet. Confirm toggles that diffuser
            // before dismissing the prompt, and dismiss only clears the prompt.
            if (scheduleState != null) {
                StopRunningScheduleConflict(
                    onConfirm = {
                        viewModel.toggleDiffuser(scheduleState!!, true)
                        viewModel.dismissScheduleActivePrompt()
                    },
                    onDismiss = viewModel::dismissScheduleActivePrompt
                )
            }

            // The banner receives the list size, the isEmpty flag and two flags taken from
            // connectionState, and retries through restartDataLoading.
            ConnectionStatusBanner(
                deviceState.list.size,
                deviceState.isEmpty,
                connectionState == ConnectionState.RECONNECTING,
                connectionState == ConnectionState.TIMED_OUT,
                viewModel::restartDataLoading
            )
        }
    }

}

/**
 * Bottom sheet asking whether to stop the running schedule.
 */
@Composable
fun StopRunningScheduleConflict(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The sheet state is created outside SheetHost and starts Expanded, so the sheet opens already
    // shown.
    val sheetState = rememberModalSheetState(ModalSheetValue.Expanded, true, true)
    SheetHost(onDismissRequest = onDismiss) {
        // This scope belongs to the SheetHost content. Hides launched from it are tied to that
        // content's composition.
        val scope = rememberCoroutineScope()
        // hideSheet only launches the hide and returns at once. The caller's callback therefore
        // runs before the sheet has finished hiding.
        val hideSheet: () -> Unit = { scope.launch { sheetState.hide() } }
        ModalSheet(
            {
                StopRunningScheduleConflictDialog(
                    {
                        // Closing hides the sheet and then reports dismiss. This matches the
                        // sheet's own onDismissRequest below.
                        hideSheet()
                        onDismiss()
                    },
                    {
                        // Confirming also hides the sheet first, then runs onConfirm. The caller
                        // then toggles the diffuser and dismisses the prompt.
                        hideSheet()
                        onConfirm()
                    }
                )
            },
            sheetState = sheetState,
            onDismissRequest = {
                hideSheet()
                onDismiss()
            },
            isDismissible = true,
            showDragHandle = true,
            scrim = SheetScrim.Default
        )
    }
}
