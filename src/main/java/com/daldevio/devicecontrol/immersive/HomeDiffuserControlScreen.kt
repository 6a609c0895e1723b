/*
 * Helpers for an immersive diffuser control screen in Jetpack Compose. Factory functions bind a
 * FragranceControlViewModel into callbacks for bay changes, heater and timer changes, and smart
 * vial dismissal. A composable places one app-info banner at the bottom of the screen, chosen from
 * a MutableState. Lifecycle wiring runs start and stop actions, opens a pending sheet on the first
 * resume, and records pauses. Many small functions only read or write a Compose State value, so
 * callbacks see the value current when they fire rather than one captured when they were built.
 */
package com.daldevio.devicecontrol.immersive

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.base.analytics.ButtonTappedEvents.BayChangeSource
import com.daldevio.base.analytics.ButtonTappedEvents.DiffuserControl
import com.daldevio.base.analytics.CancelTapped
import com.daldevio.base.analytics.ScreenEvents.TimerScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.PurchaseType
import com.daldevio.designsystem.components.ZoomOverlay
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.utility.FadeAnimatedVisibility
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlActionHandler
import com.daldevio.devicecontrol.immersive.floatinglightpicker.DraggableFloatingLightControlsContainer
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailScreen
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import com.daldevio.subscriptions.orderitem.ManageOrderItemScreen
import unnamed.ImmersiveUiState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.daldevio.base.analytics.LearnAboutScentNotesTapped
import com.daldevio.base.analytics.StatusBannerAction
import com.daldevio.base.analytics.StatusBannerClicked
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState
import com.daldevio.devicecontrol.immersive.actions.SwapFragranceAction
import com.daldevio.devicecontrol.immersive.banners.ImmersiveControlAppInfoBanner
import com.daldevio.devicesetup.experiment.DynamicExperimentViewAction
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import kotlin.reflect.KFunction0
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.designsystem.components.DiffuserOfflineAppInfoBanner
import com.daldevio.designsystem.components.FirmwareUpdateInProgressAppInfoBanner
import com.daldevio.designsystem.components.FragranceErrorAppInfoBanner
import com.daldevio.designsystem.components.PuraStatusInfoBannerDefaults
import unnamed.ImmersiveFragrance
import com.daldevio.designsystem.components.UnknownFragranceAppInfoBanner

/**
 * The lambda ignores the bay type it receives, so intensity changes reach the view model with no
 * bay, whichever bay the caller passes.
 */
internal fun changeFragranceIntensity(viewModel: FragranceControlViewModel): (DiffuserBayType) -> Unit {
    return { _ ->
        viewModel.onFragranceIntensityChanged()
    }
}

/**
 * Analytics and paging are separate here: the event is logged only when the view model has a
 * non-null diffuserControlScreenEvent, while the page update below runs in every case. The
 * fragrance string is captured when the callback is built, so it goes stale unless the callback is
 * rebuilt.
 */
internal fun onBayChanged(viewModel: FragranceControlViewModel, fragrance: String): (DiffuserBayType, Boolean) -> Unit {
    return { bayType, isSwipe ->
        val analytics = viewModel.diffuserControlScreenEvent
        if (analytics != null) {
            val bayTypeEvent = bayType.toAnalyticsEvent()
            // Example: a call with isSwipe = true logs BayChanged with SCREEN_SWIPE and the label
            // "Bay Change". A top-bar tap passes false and logs TOP_BAR_TOGGLE.
            val source = if (isSwipe) {
                BayChangeSource.SCREEN_SWIPE
            } else {
                BayChangeSource.TOP_BAR_TOGGLE
            }
            viewModel.logEvent(
                DiffuserControl.BayChanged(analytics, "Bay Change", fragrance, source, bayTypeEvent)
            )
        }
        // Bay indices start at 1, pages at 0.
        viewModel.updateSelectedBayPageAndRefreshStates(bayType.bayIndex - 1)
    }
}

internal fun dismissSmartVialDetected(viewModel: FragranceControlViewModel): () -> Unit {
    return { viewModel.onDetectedSmartVialDismissed() }
}

/**
 * Turns the heater off through the no-bay form of onToggleHeaterState, then logs CancelTapped with
 * the diffuser id. The log entry follows the toggle request.
 */
internal fun cancelTimerAndHeater(viewModel: FragranceControlViewModel, analytics: TimerScreenEvent): () -> Unit {
    return {
        viewModel.onToggleHeaterState(false)
        viewModel.logEvent(CancelTapped(analytics, viewModel.diffuserId))
    }
}

/**
 * Unlike cancelTimerAndHeater, this forwards the bay type, so the heater-off request targets the
 * bay given at call time.
 */
internal fun turnHeaterOff(viewModel: FragranceControlViewModel): (DiffuserBayType) -> Unit {
    return { bayType -> viewModel.onToggleHeaterState(false, bayType) }
}

/**
 * Empty callback for parameters that must receive a function but have nothing to do.
 */
internal fun noOp(): () -> Unit {
    return { }
}

/**
 * The state is set to null before the action runs. The action, and any recomposition it triggers,
 * therefore already sees the pending string cleared.
 */
internal fun MutableState<String?>.clearStateThen(action: () -> Unit): () -> Unit {
    return {
        this.value = null
        action()
    }
}

/**
 * Returns a new lambda that forwards each sheet type unchanged to onSheetRequested.
 */
internal fun forwardSheetType(onSheetRequested: (FragranceControlSheetType) -> Unit): (FragranceControlSheetType) -> Unit {
    return { sheetType -> onSheetRequested(sheetType) }
}

/**
 * Every duration is sent with false as the second argument; the caller cannot choose that flag.
 */
internal fun changeTimerDuration(viewModel: FragranceControlViewModel): (Long) -> Unit {
    return { duration -> viewModel.onChangeTimer(duration, false) }
}

/**
 * Both states are read when the returned lambda runs, not when it is built. The flag is true only
 * if the fragrances value is non-null and reports multi-bay oscillation; a null value gives false.
 * A State<AutoAlternateFragrances> fits the nullable reader because Compose State is covariant.
 */
internal fun invokeWithOscillationState(
    action: (DiffuserBayType, Boolean) -> Unit,
    bayTypeState: State<DiffuserBayType>,
    fragrancesState: State<AutoAlternateFragrances>,
): () -> Unit {
    return {
        action(
            bayTypeState.value,
            readAutoAlternateFragrances(fragrancesState)?.isDiffuserDiffusionModeOscillationMultiBay() == true,
        )
    }
}

/**
 * Shows at most one banner, chosen by the current appInfoBanner value. A null value, or any banner
 * not matched below, renders nothing.
 */
@Composable
internal fun HomeDiffuserControlBanners(
    viewModel: FragranceControlViewModel,
    setSheetBayType: (DiffuserBayType?) -> Unit,
    sheetBayType: State<DiffuserBayType?>,
    setSheetType: (FragranceControlSheetType?) -> Unit,
    appInfoBanner: MutableState<ImmersiveControlAppInfoBanner?>
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // The two bottom paddings add up to the large theme padding plus the navigation bar
        // height, which keeps the banner clear of the system bar.
        Column (
            modifier = Modifier
                .padding(bottom = PuraTheme.globalDimens.paddingLarge)
                .padding(bottom = getNavigationBarHeight()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            when (appInfoBanner.readAppInfoBanner()) {
                ImmersiveControlAppInfoBanner.INVALID_FRAGRANCE -> {
                    // The invalid-fragrance banner's action restarts the view model's data
                    // observation.
                    FragranceErrorAppInfoBanner(viewModel::restartDataObservation, PuraStatusInfoBannerDefaults.immersiveControlBannerDimensions())
                }
                ImmersiveControlAppInfoBanner.FIRMWARE_UPDATE_IN_PROGRESS -> {
                    FirmwareUpdateInProgressAppInfoBanner(false, PuraStatusInfoBannerDefaults.immersiveControlBannerDimensions())
                }
                ImmersiveControlAppInfoBanner.UNKNOWN_FRAGRANCE -> {
                    // A tap sets the sheet bay type to the value it already holds in sheetBayType
                    // at tap time.
                    UnknownFragranceAppInfoBanner({
                        onUnknownFragranceBannerTap(setSheetBayType, sheetBayType)
                    }, PuraStatusInfoBannerDefaults.immersiveControlBannerDimensions())
                }
                ImmersiveControlAppInfoBanner.DIFFUSER_OFFLINE -> {
                    // A tap logs analytics when possible, then opens the offline troubleshooting
                    // sheet.
                    DiffuserOfflineAppInfoBanner({
                        onDeviceOfflineBannerTap(viewModel, setSheetType)
                    }, PuraStatusInfoBannerDefaults.immersiveControlBannerDimensions())
                }
                else -> {}
            }
        }
    }
}

fun sendFirstSheetType(
    setSheetType: (FragranceControlSheetType?) -> Unit,
) {
    // Opens the auto-alternate fragrances information sheet.
    setSheetType(FragranceControlSheetType.AutoAlternateFragrancesInformation)
}

fun handleSwapFragranceAction(
    diffuserControlActionHandler: DiffuserControlActionHandler
) {
    // Sends the same action as handleSwapFragranceTap.
    diffuserControlActionHandler.handleAction(SwapFragranceAction.SwapFragranceTap)
}

fun showLightPicker(
    isShowLightPicker: MutableState<Boolean>,
) {
    isShowLightPicker.setLightPickerVisible(true)
}

fun setLightPickerVisibility(
    viewModel: FragranceControlViewModel,
    it: Boolean
) {
    viewModel.updateLightPickerVisibilityState(it)
}

fun handleSwapFragranceTap(diffuserControlActionHandler: DiffuserControlActionHandler) {
    diffuserControlActionHandler.handleAction(SwapFragranceAction.SwapFragranceTap)
}

fun selectCurrentBay(
    setSheetBayType: (DiffuserBayType?) -> Unit,
    sheetBayType: State<DiffuserBayType?>
) {
    setSheetBayType(sheetBayType.value)
}

/**
 * Meant to be the body of a DisposableEffect. The returned onDispose removes the observer, so it
 * does not outlive the effect. The start and stop actions are passed as State, so the single
 * observer built here calls whichever function the state holds at each event. AndroidX Lifecycle
 * delivers catch-up events to a new observer. Adding it while the owner is already resumed
 * therefore triggers ON_START and ON_RESUME handling at once.
 */
fun DisposableEffectScope.registerLifecycleObserver(
    lifecycleOwner: LifecycleOwner,
    dynamicExperimentViewModel: DynamicExperimentViewModel,
    onStartAction: State<KFunction0<Unit>>,
    fromPromptShown: MutableState<Boolean>,
    pendingSheetType: MutableState<FragranceControlSheetType?>,
    setSheetType: (FragranceControlSheetType?) -> Unit,
    onStopAction: State<KFunction0<Unit>>,
    pauseHandled: MutableState<Boolean>
): DisposableEffectResult {
    val observer = LifecycleEventObserver { source, event ->
        onLifecycleEvent(
            dynamicExperimentViewModel,
            onStartAction,
            fromPromptShown,
            pendingSheetType,
            setSheetType,
            onStopAction,
            pauseHandled,
            source = source,
            event = event
        )
    }

    lifecycleOwner.lifecycle.addObserver(observer)

    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

fun onLifecycleEvent(
    dynamicExperimentViewModel: DynamicExperimentViewModel,
    onStartAction: State<KFunction0<Unit>>,
    fromPromptShown: MutableState<Boolean>,
    pendingSheetType: MutableState<FragranceControlSheetType?>,
    setSheetType: (FragranceControlSheetType?) -> Unit,
    onStopAction: State<KFunction0<Unit>>,
    pauseHandled: MutableState<Boolean>,
    source: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // Events other than the four handled below are ignored.
    when (event) {
        Lifecycle.Event.ON_START -> {
            // The screen's own start action runs before the experiment observations are started.
            onStartAction.readOnStartAction()
                .invoke()

            dynamicExperimentViewModel.dispatcherViewAction(
                DynamicExperimentViewAction.StartObservations
            )
        }

        Lifecycle.Event.ON_RESUME -> {
            // fromPromptShown acts as a one-time flag. The first resume opens the pending sheet if
            // one exists, then sets the flag even when nothing was pending. Later resumes open
            // nothing, because this function never resets the flag.
            if (!fromPromptShown.value) {
                pendingSheetType.value
                    ?.let { sheetType ->
                        setSheetType(sheetType)
                    }

                fromPromptShown.value = true
            }
        }

        Lifecycle.Event.ON_STOP -> {
            onStopAction.readOnStopAction()
                .invoke()
        }

        Lifecycle.Event.ON_PAUSE -> {
            // Only sets pauseHandled to true; nothing in this document sets it back to false.
            pauseHandled.setPauseHandled(handled = true)
        }

        else -> Unit
    }
}

/**
 * Returns the function currently held, without invoking it; the caller does that.
 */
fun State<KFunction0<Unit>>.readOnStartAction(): KFunction0<Unit> {
    return value
}

fun MutableState<Boolean>.setPauseHandled(
    handled: Boolean,
) {
    value = handled
}

fun State<KFunction0<Unit>>.readOnStopAction(): KFunction0<Unit> {
    return value
}

fun FragranceControlViewModel.hideLightPickerState() {
    updateLightPickerVisibilityState(false)
}

fun readTimerRequestState(
    state: State<TimerRequestState?>
): TimerRequestState? = state.value

fun readAutoAlternateFragrances(
    state: State<AutoAlternateFragrances?>
): AutoAlternateFragrances? = state.value

fun FragranceControlViewModel.applyLightSettings(
    settings: DiffuserLightSettings
) {
    updateLightSettings(settings)
}

fun MutableState<Boolean>.isSheetShown(): Boolean = value

fun MutableState<Boolean>.setSheetShown(value: Boolean) {
    this.value = value
}

fun FragranceControlViewModel.dismissLightPicker() {
    updateLightPickerVisibilityState(false)
}

fun onUnknownFragranceBannerTap(
    setSheetBayType: (DiffuserBayType?) -> Unit,
    sheetBayType: State<DiffuserBayType?>
) {
    setSheetBayType(sheetBayType.value)
}

/**
 * Same read as appInfoBanner.value; HomeDiffuserControlBanners uses it to pick the banner.
 */
fun MutableState<ImmersiveControlAppInfoBanner?>.readAppInfoBanner(): ImmersiveControlAppInfoBanner? {
    return value
}

/**
 * The banner-click event is logged only when diffuserControlScreenEvent is non-null. The
 * troubleshooting sheet opens in either case.
 */
fun onDeviceOfflineBannerTap(
    viewModel: FragranceControlViewModel,
    setSheetType: (FragranceControlSheetType?) -> Unit
) {
    viewModel.diffuserControlScreenEvent?.let {
        viewModel.logEvent(
            StatusBannerClicked(
                viewModel.diffuserId,
                StatusBannerAction.DEVICE_OFFLINE,
                it
            )
        )
    }
    setSheetType(FragranceControlSheetType.DiffuserOfflineTroubleshoot)
}

fun MutableState<ImmersiveControlAppInfoBanner?>.setAppInfoBanner(
    state: ImmersiveControlAppInfoBanner?
) {
    value = state
}

fun forwardBayType(
    setSheetBayType: (DiffuserBayType?) -> Unit,
    bayType: DiffuserBayType
) {
    setSheetBayType(bayType)
}

fun State<FragranceControlPromptType>.readPromptType(): FragranceControlPromptType =
    value

/**
 * The detected vial data is ignored; only the view model's dismissal is called.
 */
fun onSmartVialDismissed(
    viewModel: FragranceControlViewModel,
    it: DetectedSmartVialData?
) {
    viewModel.onDetectedSmartVialDismissed()
}

fun MutableState<Boolean>.isLightPickerShown(): Boolean =
    value

/**
 * Equivalent to setLightPickerVisible(false).
 */
fun MutableState<Boolean>.clearLightPickerVisible() {
    setLightPickerVisible(false)
}

fun State<ImmersiveUiState>.readDiffuserState(): ImmersiveUiState =
    value

fun MutableState<Boolean>.setLightPickerVisible(isVisible: Boolean) {
    value = isVisible
}

fun readConnectionStatus(
    state: State<DeviceStateObserverConnectionStatus>
): DeviceStateObserverConnectionStatus = state.value

fun MutableState<String?>.getPendingString(): String? = value

fun State<DetectedSmartVialData?>.readDetectedSmartVial(): DetectedSmartVialData? =
    value

fun MutableState<Boolean>.isPromptShown(): Boolean =
    value

fun MutableState<String?>.setPendingString(value: String?) {
    this.value = value
}

/**
 * onDismiss runs before the heater is turned on, so the dismissal happens before the toggle
 * request. closeAndEnableHeater has the same body.
 */
fun dismissAndEnableHeater(
    onDismiss: () -> Unit,
    viewModel: FragranceControlViewModel
) {
    onDismiss()
    viewModel.onToggleHeaterState(true)
}

fun currentDiffuserState(state: State<ImmersiveUiState>): ImmersiveUiState =
    state.readDiffuserState()

/**
 * Each call creates a new state starting at false. Called during composition without remember, it
 * yields a fresh false state on every recomposition.
 */
fun newFalseState(): MutableState<Boolean> = mutableStateOf(false)

fun closeAndEnableHeater(
    onDismiss: () -> Unit,
    viewModel: FragranceControlViewModel
) {
    onDismiss()
    viewModel.onToggleHeaterState(true)
}
