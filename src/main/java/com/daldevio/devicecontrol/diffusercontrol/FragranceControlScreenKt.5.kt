package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.daldevio.base.analytics.CancelTapped
import com.daldevio.base.analytics.LearnAboutScentNotesTapped
import com.daldevio.base.analytics.ScreenEvents.TimerScreenEvent
import com.daldevio.base.analytics.StatusBannerAction
import com.daldevio.base.analytics.StatusBannerClicked
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.designsystem.components.FirmwareUpdateInProgressAppInfoBanner
import com.daldevio.designsystem.components.ConnectionTimedOutAppInfoBanner
import com.daldevio.designsystem.components.ReconnectingToDiffuserAppInfoBanner
import com.daldevio.designsystem.components.DiffuserOfflineAppInfoBanner
import com.daldevio.designsystem.components.FragranceErrorAppInfoBanner
import com.daldevio.designsystem.components.LowFragranceAppInfoBanner
import com.daldevio.designsystem.components.OutFragranceAppInfoBanner
import com.daldevio.designsystem.components.UnknownFragranceAppInfoBanner
import com.daldevio.designsystem.components.PuraStatusInfoBannerDefaults
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import com.daldevio.devicesetup.experiment.DynamicExperimentViewAction
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import com.daldevio.subscriptions.SubscriptionsFlow
import com.daldevio.subscriptions.shipnow.ShipNowFlowStep
import kotlin.reflect.KFunction0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.DiffuserBayFragrance
import unnamed.LifecycleHolder
import unnamed.LocalSubscriptionsFlow

@Composable
private fun appInfoBannerContent(
    onClick: () -> Unit,
    viewModel: FragranceControlViewModel,
    onBaySelected: (DiffuserBayType) -> Unit,
    selectedBay: State<DiffuserBayType>,
    onDeviceOffline: (FragranceControlSheetType) -> Unit,
    appInfoBannerState: MutableState<FragranceControlAppInfoBanner?>,
    fragrancesState: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
    screenUiState: State<FragranceControlScreenUiState.FragranceControlUiData>,
) = when (getAppInfoBanner(appInfoBannerState)) {
    // A bay with no entry or no entity gives an empty fragrance name, not null.
    FragranceControlAppInfoBanner.OUT_OF_STOCK -> OutFragranceAppInfoBanner(
        getBayFragrances(fragrancesState)[getSelectedBay(selectedBay)]?.entity?.name.orEmpty(),
        onClick,
        PuraStatusInfoBannerDefaults.tallerBannerDimensions(),
    )

    FragranceControlAppInfoBanner.LOW_FRAGRANCE -> LowFragranceAppInfoBanner(
        {
            onLowFragranceBannerClicked(
                viewModel = viewModel,
                onClick = onClick,
            )
        },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions(),
    )

    FragranceControlAppInfoBanner.LOW_FRAGRANCE_FROM_BAY_DETAILS -> LowFragranceAppInfoBanner(
        {
            onLowFragranceBannerTapped(
                viewModel = viewModel,
                onClick = onClick,
            )
        },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions(),
        false,
    )

    FragranceControlAppInfoBanner.UNKNOWN_FRAGRANCE -> UnknownFragranceAppInfoBanner(
        { onBayConfirmed(onBaySelected, selectedBay) },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.ERROR_FRAGRANCE -> FragranceErrorAppInfoBanner(
        viewModel::retryFragranceError,
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.DEVICE_OFFLINE -> DiffuserOfflineAppInfoBanner(
        {
            onDeviceOfflineBannerClicked(
                viewModel = viewModel,
                onDeviceOffline = onDeviceOffline,
            )
        },
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.FIRMWARE_UPDATE_IN_PROGRESS -> {
        FirmwareUpdateInProgressAppInfoBanner(
            readScreenUiStateValue(screenUiState).updateStatus == DiffuserUpdateStatus.FINISHING,
            PuraStatusInfoBannerDefaults.tallerBannerDimensions()
        )
    }

    FragranceControlAppInfoBanner.RECONNECTING_TO_DIFFUSER -> ReconnectingToDiffuserAppInfoBanner(
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    FragranceControlAppInfoBanner.CONNECTION_TIMED_OUT -> ConnectionTimedOutAppInfoBanner(
        viewModel::retryConnection,
        PuraStatusInfoBannerDefaults.tallerBannerDimensions()
    )

    // With no banner set, nothing is drawn.
    null -> Unit
}

fun showBottomSheet(
    scope: CoroutineScope,
    bottomSheetState: ModalBottomSheetStateWrapper,
    sheetTypeState: MutableState<FragranceControlSheetType?>,
    sheetType: FragranceControlSheetType,
) {
    // show() is suspending, so it runs in the coroutine. The sheet type is set first so the sheet
    // opens with the new content already in place.
    scope.launch {
        sheetTypeState.value = sheetType
        bottomSheetState.show()
    }
}

fun onCancelTimerTapped(
    viewModel: FragranceControlViewModel,
    event: TimerScreenEvent,
) {
    // The heater is switched off before the cancel event is logged, with the current diffuserId.
    viewModel.onToggleHeaterState(false)
    viewModel.logEvent(
        CancelTapped(
            event,
            viewModel.diffuserId
        )
    )
}

fun replaceBottomSheet(
    scope: CoroutineScope,
    sheetTypeState: suspend (FragranceControlSheetType) -> Unit,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    nextSheet: FragranceControlSheetType,
) {
    // sheetTypeState is suspending and finishes before showBottomSheet runs. This keeps the new
    // sheet from being shown before the type switch is complete.
    scope.launch {
        sheetTypeState(nextSheet)
        showBottomSheet(nextSheet)
    }
}

fun onSheetDismissed(
    resetDiffuserControlConfirmPrompt: () -> Unit,
    promptCodeState: MutableState<String?>,
) {
    // The prompt code is cleared before the view model prompt is reset, so both are empty once the
    // sheet closes.
    promptCodeState.value = null
    resetDiffuserControlConfirmPrompt()
}

fun getAutoAlternateFragrances(autoAlternateFragrances: State<AutoAlternateFragrances>) =
    autoAlternateFragrances.value

fun enableFlag(state: MutableState<Boolean>) {
    setFlag(state, true)
}

fun observeLifecycle(
    lifecycleOwner: LifecycleHolder,
    viewModel: DynamicExperimentViewModel,
    bleMonitor: State<KFunction0<Unit>>,
    firstResume: MutableState<Boolean>,
    pendingAutoReplenishDialog: MutableState<FragranceControlSheetType?>,
    replaceSheet: (FragranceControlSheetType) -> Unit,
    sseLifecycleObserver: State<KFunction0<Unit>>,
    canSpectrumBePlayedApartFromFragOrTimer: MutableState<Boolean>,
    scope: DisposableEffectScope,
): DisposableEffectResult = with(scope) {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                // The function is read from State at event time, so the latest callback runs
                // rather than the one captured when the observer was created.
                readKFunctionState(bleMonitor)()
                viewModel.dispatcherViewAction(DynamicExperimentViewAction.StartObservations)
            }

            Lifecycle.Event.ON_RESUME -> {
                // Only the first ON_RESUME while firstResume is still false shows the pending
                // auto-replenish sheet. Later resumes skip it until firstResume is reset.
                if (!isFirstResumeHandled(firstResume)) {
                    getCurrentSheetType(pendingAutoReplenishDialog)?.let(replaceSheet)
                    setFirstResumeHandled(firstResume, true)
                }
            }

            Lifecycle.Event.ON_STOP -> readKFunctionValue(sseLifecycleObserver)()
            // Every pause sets the flag to true. Nothing on resume sets it back.
            Lifecycle.Event.ON_PAUSE -> setCanSpectrumBePlayed(canSpectrumBePlayedApartFromFragOrTimer, true)
            else -> Unit
        }
    }
    // Lifecycle replays the events up to the current state to a newly added observer. When the
    // effect starts on an already resumed screen, ON_START and ON_RESUME still fire here.
    lifecycleOwner.lifecycle.addObserver(observer)
    // The observer is removed when the effect leaves composition, so it never outlives the screen
    // or fires twice after the effect restarts.
    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}

fun onLearnAboutScentNotes(
    viewModel: FragranceControlViewModel,
    onShowSheet: (FragranceControlSheetType) -> Unit,
    fragranceEntity: DataFragranceEntity,
) {
    // Logging needs a screen event. The sheet is shown either way.
    viewModel.diffuserControlScreenEvent?.let { screen ->
        viewModel.logEvent(
            LearnAboutScentNotesTapped(
                screen,
                fragranceName = fragranceEntity.name,
                brandName = fragranceEntity.brand.orEmpty(),
            )
        )
    }
    onShowSheet(FragranceControlSheetType.LearnMoreAboutFragrances)
}

fun invokeWithSelectedBay(
    onBaySelected: (DiffuserBayType) -> Unit,
    selectedBay: State<DiffuserBayType>,
) {
    onBaySelected(getSelectedBay(selectedBay))
}

fun onReplenishRequested(
    viewModel: FragranceControlViewModel,
    showReplenishAfterSetupDialog: () -> Unit,
    onReplenish: (
        DiffuserBayType,
        DiffuserModel,
        String?,
    ) -> Unit,
    selectedBay: State<DiffuserBayType>,
    screenUiState: State<FragranceControlScreenUiState.FragranceControlUiData>,
    fragrances: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
) {
    // With setup incomplete, the setup dialog is shown instead and onReplenish is not called.
    if (viewModel.isDiffuserWithSetupIncomplete()) {
        showReplenishAfterSetupDialog()
    } else {
        onReplenish(
            getSelectedBay(selectedBay),
            readScreenUiStateValue(screenUiState).diffuserModel,
            if (getBayFragrances(fragrances)[getSelectedBay(selectedBay)]?.entity?.isFragranceSet() == true) {
                getBayFragrances(fragrances)[getSelectedBay(selectedBay)]?.entity?.rawFragranceCode
            } else {
                null
            },
        )
    }
}

fun onHeaterOn(
    onHeaterIndicatorClick: () -> Unit,
    viewModel: FragranceControlViewModel,
) {
    onHeaterIndicatorClick()
    viewModel.onToggleHeaterState(true)
}

fun getFlag(flag: MutableState<Boolean>) = flag.value

// Picks the sheet that follows the dismissed one, then clears the current sheet type.
fun onBottomSheetDismissed(
    viewModel: FragranceControlViewModel,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheetTypeState: MutableState<FragranceControlSheetType?>,
) {
    viewModel.resetDiffuserControlConfirmPrompt()
    viewModel.resetTimerRequestState()
    when (getCurrentSheetType(sheetTypeState)) {
        is FragranceControlSheetType.VisibleReturnSheet,
        FragranceControlSheetType.VisibleReturnScreen ->
            showBottomSheet(FragranceControlSheetType.SheetVisibility(true))

        FragranceControlSheetType.DefaultReturnScreen,
        FragranceControlSheetType.DefaultReturnPage,
        is FragranceControlSheetType.DefaultReturnSheet ->
            showBottomSheet(FragranceControlSheetType.SheetVisibility())

        is FragranceControlSheetType.ShipNow -> {
            (getCurrentSheetType(sheetTypeState) as? FragranceControlSheetType.ShipNow)?.let { shipNow ->
                showBottomSheet(FragranceControlSheetType.SheetVisibility(shipNow.step == ShipNowFlowStep.SUCCESS))
            }
        }

        else -> Unit
    }
    // This runs after any follow-up showBottomSheet call, whatever branch was taken.
    setCurrentSheetType(sheetTypeState, null)
}

fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun applyBottomPadding(state: State<Dp>, modifier: Modifier): Modifier =
    modifier.padding(bottom = readDpState(state))

fun getSelectedBay(bay: State<DiffuserBayType>) = bay.value

fun onLowFragranceBannerClicked(
    viewModel: FragranceControlViewModel,
    onClick: () -> Unit,
) {
    // The analytics event is skipped when there is no screen event, but onClick still runs.
    viewModel.diffuserControlScreenEvent?.let { screen ->
        viewModel.logEvent(
            StatusBannerClicked(
                viewModel.diffuserId,
                StatusBannerAction.LOW_FRAGRANCE,
                screen
            )
        )
    }
    onClick()
}

fun getAppInfoBanner(state: MutableState<FragranceControlAppInfoBanner?>) = state.value

fun onLowFragranceBannerTapped(
    viewModel: FragranceControlViewModel,
    onClick: () -> Unit,
) {
    viewModel.diffuserControlScreenEvent?.let { screen ->
        viewModel.logEvent(
            StatusBannerClicked(
                viewModel.diffuserId,
                StatusBannerAction.LOW_FRAGRANCE,
                screen
            )
        )
    }
    onClick()
}

fun setAppInfoBanner(
    state: MutableState<FragranceControlAppInfoBanner?>,
    value: FragranceControlAppInfoBanner?,
) {
    state.value = value
}

fun onBayConfirmed(
    onBaySelected: (DiffuserBayType) -> Unit,
    selectedBay: State<DiffuserBayType>,
) {
    onBaySelected(getSelectedBay(selectedBay))
}

fun getBannerHeight(state: State<Dp>) = state.value

fun onDeviceOfflineBannerClicked(
    viewModel: FragranceControlViewModel,
    onDeviceOffline: (FragranceControlSheetType) -> Unit,
) {
    // Whether or not the event is logged, the offline troubleshoot sheet always opens.
    viewModel.diffuserControlScreenEvent?.let { screen ->
        viewModel.logEvent(
            StatusBannerClicked(
                viewModel.diffuserId,
                StatusBannerAction.DEVICE_OFFLINE,
                screen
            )
        )
    }
    onDeviceOffline(FragranceControlSheetType.DiffuserOfflineTroubleshoot)
}

fun getStringValue(state: MutableState<String?>) = state.value

fun onBaseSheetDismissed(
    replaceSheet: (FragranceControlSheetType) -> Unit,
) {
    // SheetVisibility is built with its default argument here, unlike the SheetVisibility(true)
    // used for the visible-return sheets.
    replaceSheet(FragranceControlSheetType.SheetVisibility())
}

fun setStringValue(state: MutableState<String?>, value: String?) {
    state.value = value
}

fun showScentNotes2Sheet(
    replaceSheet: (FragranceControlSheetType) -> Unit,
) {
    replaceSheet(FragranceControlSheetType.ScentNotes2)
}

fun showFragranceFaqSheet(
    replaceSheet: (FragranceControlSheetType) -> Unit,
) {
    replaceSheet(FragranceControlSheetType.FragranceFaq)
}

fun onHeaterOff(viewModel: FragranceControlViewModel) {
    viewModel.onToggleHeaterState(false)
}

fun getPromptType(state: State<FragranceControlPromptType>) = state.value

fun showSheetDismissedSheet(
    replaceSheet: (FragranceControlSheetType) -> Unit,
) {
    replaceSheet(FragranceControlSheetType.SheetDismissed)
}

// Closes the open sheet, or opens one through the debouncer.
fun onToggleBottomSheet(
    bottomSheetState: ModalBottomSheetStateWrapper,
    closeDrawer: () -> Unit,
    onShowDebouncer: ClickDebouncer,
    showDebouncer: () -> Unit,
) {
    // Closing goes straight through. Only opening is debounced, so repeated taps can't stack show
    // requests.
    if (bottomSheetState.isVisible()) {
        closeDrawer()
    } else {
        onShowDebouncer.debounce(showDebouncer)
    }
}

fun onSmartVialDismissed(viewModel: FragranceControlViewModel) {
    viewModel.onDetectedSmartVialDismissed()
}

@Composable
private fun WithEasyReplenishFlow(
    content: @Composable () -> Unit,
) {
    // Everything inside content reads EASY_REPLENISH from LocalSubscriptionsFlow. Code outside
    // this call keeps the outer value.
    CompositionLocalProvider(
        LocalSubscriptionsFlow provides SubscriptionsFlow.EASY_REPLENISH
    ) {
        content()
    }
}
