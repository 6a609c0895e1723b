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
import unnamed.DiffuserGateway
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
import com.daldevio.scheduling.intuitiveschedulesversion2.setup.AnimatedFloatingContainer
import unnamed.AppFlowSource
import unnamed.CollectionFactory
import unnamed.ExpandIconButton
import unnamed.ImmersiveUiState
import unnamed.OpenSmartVialPodSheetIfReady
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

internal fun changeFragranceIntensity(viewModel: FragranceControlViewModel): (DiffuserBayType) -> Unit {
    // The bay type is ignored; the intensity change is the same for every bay.
    return { _ ->
        viewModel.onFragranceIntensityChanged()
    }
}

internal fun onBayChanged(viewModel: FragranceControlViewModel, fragrance: String): (DiffuserBayType, Boolean) -> Unit {
    return { bayType, isSwipe ->
        val analytics = viewModel.diffuserControlScreenEvent
        // With no screen event the tap is not logged, but the page change below still happens.
        if (analytics != null) {
            val bayTypeEvent = bayType.toAnalyticsEvent()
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

internal fun cancelTimerAndHeater(viewModel: FragranceControlViewModel, analytics: TimerScreenEvent): () -> Unit {
    // The heater toggle is requested before the cancel event is logged, and the event carries the
    // view model's diffuserId.
    return {
        viewModel.onToggleHeaterState(false)
        viewModel.logEvent(CancelTapped(analytics, viewModel.diffuserId))
    }
}

internal fun changeDiffusionMode(diffuserId: String, viewModel: FragranceControlViewModel, model: DiffuserModel): (Boolean) -> Unit {
    // The toggle value is ignored. diffuserId both selects the device handler and is passed on to
    // it.
    return { _ ->
        DiffuserGateway.devices.forDevice(diffuserId).changeDiffuserDiffusionMode(
            diffuserId,
            viewModel.diffuserControlScreenEvent,
            model,
        )
    }
}

internal fun turnHeaterOff(viewModel: FragranceControlViewModel): (DiffuserBayType) -> Unit {
    return { bayType -> viewModel.onToggleHeaterState(false, bayType) }
}

internal fun noOp(): () -> Unit {
    return { }
}

internal fun requestSheetOpenAgain(onSheetRequested: (FragranceControlSheetType) -> Unit): () -> Unit {
    return { onSheetRequested(FragranceControlSheetType.SheetVisibility(true)) }
}

/**
 * The state is reset through updateStringState before action runs, so action always sees it
 * already cleared.
 */
internal fun MutableState<String?>.clearStateThen(action: () -> Unit): () -> Unit {
    return {
        this.value = null
        action()
    }
}

internal fun dismissSheet(onSheetRequested: (FragranceControlSheetType) -> Unit): (DiffuserBayType) -> Unit {
    // The bay type is ignored; every bay dismisses the same sheet.
    return { _ -> onSheetRequested(FragranceControlSheetType.SheetDismissed) }
}

internal fun forwardSheetType(onSheetRequested: (FragranceControlSheetType) -> Unit): (FragranceControlSheetType) -> Unit {
    return { sheetType -> onSheetRequested(sheetType) }
}

internal fun emitBayConfigured(
    onSheetRequested: (FragranceControlSheetType) -> Unit,
    request: FragranceControlSheetType.BayConfigRequest,
): () -> Unit {
    return {
        onSheetRequested(
            FragranceControlSheetType.BayConfigSelection(
                request.details.cartridgeId,
                request.details.address.addressId,
                request.details.fragranceId,
                request.details.fragranceName,
                request.details.vialCategory,
                request.bayConfigureEvent,
            )
        )
    }
}

internal fun timerSheetParams(args: FragranceControlSheetType.TimerSheetArgs): () -> ParametersHolder {
    // Only listId is taken from args. A new parameter holder is built each time this factory is
    // called.
    return {
        parametersOf(ProductListDetailDestination.ProductListDetailDestinationArgs(args.listId, null))
    }
}

internal fun changeTimerDuration(viewModel: FragranceControlViewModel): (Long) -> Unit {
    return { duration -> viewModel.onChangeTimer(duration, false) }
}

internal fun requestSheetOpen(onSheetRequested: (FragranceControlSheetType) -> Unit): () -> Unit {
    return { onSheetRequested(FragranceControlSheetType.SheetVisibility(true)) }
}

internal fun invokeWithOscillationState(
    action: (DiffuserBayType, Boolean) -> Unit,
    bayTypeState: State<DiffuserBayType>,
    fragrancesState: State<AutoAlternateFragrances>,
): () -> Unit {
    // Both states are read each time the returned lambda runs, not when it is built, so the action
    // gets the bay type and oscillation mode current at tap time.
    return {
        action(
            bayTypeState.value,
            readAutoAlternateFragrances(fragrancesState)?.isDiffuserDiffusionModeOscillationMultiBay() == true,
        )
    }
}

@Composable
private fun ExpandSheetButton(onReorderProduct: (FragranceControlContainerAction) -> Unit) {
    // Expanding the sheet goes through the same action callback as reordering.
    ExpandIconButton(onClick = { expandSheet(onReorderProduct) })
}

/**
 * Shows the order management screen for one bay, choosing its default purchase type from the bay's
 * purchase and subscription options.
 */
@Composable
private fun ManageOrderItemContent(
    sheetBayDetails: FragranceControlSheetType.SheetBayDetails,
    onReorderProduct: (FragranceControlContainerAction) -> Unit,
) {
    // Subscriptions only count for products bought as a subscription
    val hasNoCurrentSubscription = sheetBayDetails
        .takeIf { it.purchaseWithProduct.purchase.type == PurchaseType.SUBSCRIPTION }
        ?.let { CollectionFactory.subscriptionOptions(it.purchaseWithProduct) }
        ?.isEmpty()
        ?: true

    // With no subscription options the screen defaults to a one-time order; otherwise it defaults
    // to a subscription.
    val defaultPurchaseType = if (hasNoCurrentSubscription) ProductPurchaseOption.ONE_TIME else ProductPurchaseOption.SUBSCRIPTION

    // isOneTimeOrderOnly is the exact negation of the condition that sets onOpenProductList, so
    // the product list is offered only when subscriptions are allowed.
    ManageOrderItemScreen(
        onClose = {
            openSheetWithDuration(onReorderProduct, sheetBayDetails)
        },
        onOpenProductList = if (FeatureFlags.Remote.isNativeSubsEnabled() && defaultPurchaseType != ProductPurchaseOption.ONE_TIME) {
            {
                openProductList(onReorderProduct, it)
            }
        } else {
            // A null callback means no product list entry point when native subscriptions are off
            // or the default is a one-time order.
            null
        },
        onBack = {
            emitBayConfigured(onReorderProduct, sheetBayDetails)
        },
        onBackToFront = {
            requestSheetOpen(onReorderProduct)
        },
        purchaseWithProduct = sheetBayDetails.purchaseWithProduct,
        defaultPurchaseType = defaultPurchaseType,
        bayName = sheetBayDetails.bay.name,
        isOneTimeOrderOnly = !FeatureFlags.Remote.isNativeSubsEnabled() || defaultPurchaseType == ProductPurchaseOption.ONE_TIME,
    )
}

@Composable
private fun ProductListDetailContent(
    onReorderProduct: (FragranceControlContainerAction) -> Unit,
    viewModel: ProductListDetailViewModel,
) {
    // onClose does nothing here, so this screen is left only through onBackToFront.
    ProductListDetailScreen(
        onClose = {
            noOp()
        },
        onBackToFront = {
            requestSheetOpenAgain(onReorderProduct)
        },
        viewModel = viewModel,
    )
}

@Composable
private fun HomeDiffuserControlContent(
    diffuserControlHandler: DiffuserControlActionHandler,
    zoomableState: ZoomOverlayState,
    tracker: FragranceControlViewModel,
    onReorderProduct: (FragranceControlContainerAction) -> Unit,
    appFlowSource: AppFlowSource,
    diffuserState: State<ImmersiveUiState>,
    diffuserBayType: State<DiffuserBayType>,
    autoAlternateFragrances: State<AutoAlternateFragrances>,
    appInfoBar: MutableState<ImmersiveControlAppInfoBanner?>,
    handleBottomBarEvents: (ImmersiveControlBottomBarEvents) -> Unit,
    detectedSmartVial: State<DetectedSmartVialData?>,
) {
    // These values are read once and passed into the main controls.
    val uiState = diffuserState.readDiffuserState()
    val bayType = diffuserBayType.value
    val fragrances = autoAlternateFragrances.value
    val isAppInfoBannerVisible = appInfoBar.readAppInfoBanner() != null
    DiffuserControlContent(
        uiState = uiState,
        actionHandler = diffuserControlHandler,
        selectedBay = bayType,
        autoAlternateFragrancesDynamicState = fragrances,
        showBottomNavigation = isAppInfoBannerVisible,
        zoomOverlayState = zoomableState,
        logEvent = { tracker.logEvent(it) },
    )
    // The full-size clickable Box catches taps outside the picker, so it exists only while the
    // picker is visible.
    if (diffuserState.readDiffuserState().isLightPickerVisible) {
        // Tapping outside the floating light picker hides it
        Box(
            modifier = Modifier.fillMaxSize().clickable { tracker.hideLightPickerState() },
            contentAlignment = Alignment.Center
        ) {
            AnimatedFloatingContainer(
                Modifier.wrapContentHeight(),
                diffuserState.readDiffuserState().isLightPickerVisible,
            ) {
                DraggableFloatingLightControlsContainer(
                    diffuserState.readDiffuserState().lightSettings,
                    { tracker.applyLightSettings(it) },
                    { tracker.dismissLightPicker() },
                )
            }
        }
    }
    // The banner fades in and out as appInfoBar becomes non-null or null.
    FadeAnimatedVisibility(Modifier, appInfoBar.readAppInfoBanner() != null) {
        AppInfoBannerContent(tracker, onReorderProduct, diffuserBayType, handleBottomBarEvents, appInfoBar)
    }
    // Smart vial detection can open the pod sheet, and a dismissal is reported to the view model.
    OpenSmartVialPodSheetIfReady(
        detectedSmartVial = detectedSmartVial.readDetectedSmartVial(),
        onNavigateToSheet = {
            forwardBayType(onReorderProduct, it)
        },
        onSmartVialEvent = tracker::onDetectedSmartVialEvent,
        appFlow = AppFlowSource.Mapper.toAnalyticsAppFlow(appFlowSource),
        onDismissDetectedSmartVial = {
            onSmartVialDismissed(tracker, it)
        },
    )
    // Shows bottom sheet messages that the view model emits.
    ViewModelBottomSheetMessageHandler(
        viewModel = tracker
    )
    // ZoomOverlay takes the same zoomableState as DiffuserControlContent, so zoom on the controls
    // is drawn here across the full area from the top start.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        ZoomOverlay(
            zoomableState
        )
    }
}

@Composable
private fun HomeDiffuserControlBanners(
    viewModel: FragranceControlViewModel,
    setSheetBayType: (DiffuserBayType?) -> Unit,
    sheetBayType: State<DiffuserBayType?>,
    setSheetType: (FragranceControlSheetType?) -> Unit,
    appInfoBanner: MutableState<ImmersiveControlAppInfoBanner?>
) {
    // The Box pins the column to the bottom. The two paddings add up, so banners sit paddingLarge
    // above the navigation bar height.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Column (
            modifier = Modifier
                .padding(bottom = PuraTheme.globalDimens.paddingLarge)
                .padding(bottom = getNavigationBarHeight()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // At most one banner is shown. Null and any unlisted value render nothing.
            when (appInfoBanner.readAppInfoBanner()) {
                ImmersiveControlAppInfoBanner.INVALID_FRAGRANCE -> {
                    FragranceErrorAppInfoBanner(viewModel::restartDataObservation, PuraStatusInfoBannerDefaults.immersiveControlBannerDimensions())
                }
                ImmersiveControlAppInfoBanner.FIRMWARE_UPDATE_IN_PROGRESS -> {
                    FirmwareUpdateInProgressAppInfoBanner(false, PuraStatusInfoBannerDefaults.immersiveControlBannerDimensions())
                }
                ImmersiveControlAppInfoBanner.UNKNOWN_FRAGRANCE -> {
                    UnknownFragranceAppInfoBanner({
                        onUnknownFragranceBannerTap(setSheetBayType, sheetBayType)
                    }, PuraStatusInfoBannerDefaults.immersiveControlBannerDimensions())
                }
                ImmersiveControlAppInfoBanner.DIFFUSER_OFFLINE -> {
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
    // This always requests the AutoAlternateFragrances2 sheet and takes no input that could change
    // it.
    setSheetType(FragranceControlSheetType.AutoAlternateFragrancesInformation)
}

fun handleSwapFragranceAction(
    diffuserControlActionHandler: DiffuserControlActionHandler
) {
    diffuserControlActionHandler.handleAction(SwapFragranceAction.SwapFragranceTap)
}

fun onLightToggleChanged(
    viewModel: FragranceControlViewModel,
    diffuserState: State<ImmersiveUiState>,
    settings: DiffuserLightSettings
) {
    // The analytics event is logged only when a screen event exists. The toggle below runs either
    // way.
    viewModel.diffuserControlScreenEvent?.let { diffuserEvent ->
        viewModel.logEvent(
            DiffuserControl.LightToggleTapped(
                diffuserEvent,
                "Light toggle",
                settings.isActive,
                DiffuserAnalyticsMapper.MapImmersiveFragranceToDiffuserState(
                    diffuserState.readDiffuserState().activeFragrance
                ),
                viewModel.diffuserId
            )
        )
    }
    viewModel.toggleLight(settings.isActive)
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

fun openFragranceSheet(
    setSheetType: (FragranceControlSheetType?) -> Unit,
    fragrance: ImmersiveFragrance

) {
    setSheetType(FragranceControlSheetType.SheetVisibility())
}

fun onLearnAboutScentNotes(
    viewModel: FragranceControlViewModel,
    setSheetType: (FragranceControlSheetType?) -> Unit,
    fragranceInfo: ImmersiveFragrance

) {
    // Logging is skipped without a screen event, but the sheet still opens. A null name is sent as
    // an empty string.
    viewModel.diffuserControlScreenEvent?.let { screenEvent ->
        viewModel.logEvent(
            LearnAboutScentNotesTapped(
                screenEvent,
                fragranceId = fragranceInfo.id,
                fragranceName = fragranceInfo.name.orEmpty(),
            )
        )
    }
    setSheetType(FragranceControlSheetType.LearnMoreAboutFragrances)
}

fun showDismissedSheet(
    setSheetType: (FragranceControlSheetType?) -> Unit
) {
    setSheetType(FragranceControlSheetType.SheetDismissed)
}

fun selectCurrentBay(
    setSheetBayType: (DiffuserBayType?) -> Unit,
    sheetBayType: State<DiffuserBayType?>
) {
    setSheetBayType(sheetBayType.value)
}

/**
 * This is an extension on DisposableEffectScope, so it can only be called inside a
 * DisposableEffect block. Its result must be returned from that block.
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
    // The observer receives the State holders, not their values, so each event reads the current
    // start and stop actions and pending sheet. Actions swapped after registration are still the
    // ones invoked.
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

    // The observer is removed when the effect leaves composition or restarts, so it never outlives
    // the owner it was added to.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

fun onSheetDismissRequest(
    viewModel: FragranceControlViewModel,
    zoomOverlayState: ZoomOverlayState,
    updateSheetBayType: () -> Unit,
    setFirstSheet: (FragranceControlSheetType?) -> Unit,
    pendingSheetType: MutableState<FragranceControlSheetType?>
) {
    // The prompt and timer request are reset on every dismiss, whatever sheet was pending and
    // before any follow-up sheet is chosen.
    viewModel.resetDiffuserControlConfirmPrompt()
    viewModel.resetTimerRequestState()

    // The request is read once, and every branch compares against this snapshot.
    val requestedSheetType = pendingSheetType.value

    when {
        requestedSheetType is FragranceControlSheetType.SheetBayDetails ||
                requestedSheetType == FragranceControlSheetType.UnsubscribeSuccess -> {
            // While the zoom overlay is expanded, only the bay type is updated. Otherwise the
            // visibility sheet is reopened.
            if (zoomOverlayState.isExpanded) {
                updateSheetBayType()
            } else {
                // Bay details and unsubscribe success reopen with SheetVisibility(true).
                // Out-of-stock below uses the default argument.
                setFirstSheet(FragranceControlSheetType.SheetVisibility(true))
            }
        }

        requestedSheetType == FragranceControlSheetType.OutOfStockProduct -> {
            if (zoomOverlayState.isExpanded) {
                updateSheetBayType()
            } else {
                setFirstSheet(FragranceControlSheetType.SheetVisibility())
            }
        }

        requestedSheetType is FragranceControlSheetType.ShipOrderNow -> {
            if (pendingSheetType.value is FragranceControlSheetType.ShipOrderNow) {
                if (zoomOverlayState.isExpanded) {
                    updateSheetBayType()
                } else {
                    setFirstSheet(FragranceControlSheetType.SheetVisibility(true))
                }
            }
        }
    }

    // This runs after the routing above, so every branch reads the pending request before it is
    // overwritten with null. Pending types that match no branch, and null itself, are only
    // cleared.
    pendingSheetType.value = null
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
    when (event) {
        Lifecycle.Event.ON_START -> {
            // The caller's start action runs before experiment observations are started.
            onStartAction.readOnStartAction()
                .invoke()

            dynamicExperimentViewModel.dispatcherViewAction(
                DynamicExperimentViewAction.StartObservations
            )
        }

        Lifecycle.Event.ON_RESUME -> {
            // The pending sheet is replayed only on the first resume after fromPromptShown is
            // false. The flag is set to true even when nothing is pending, so later resumes do not
            // reopen a sheet.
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

        // Pause only records that it happened. Stop, not pause, runs the stop action.
        Lifecycle.Event.ON_PAUSE -> {
            pauseHandled.setPauseHandled(handled = true)
        }

        else -> Unit
    }
}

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

fun MutableState<ImmersiveControlAppInfoBanner?>.readAppInfoBanner(): ImmersiveControlAppInfoBanner? {
    return value
}

fun onDeviceOfflineBannerTap(
    viewModel: FragranceControlViewModel,
    setSheetType: (FragranceControlSheetType?) -> Unit
) {
    // The banner click is logged only with a screen event. The offline sheet opens regardless.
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

fun onSmartVialDismissed(
    viewModel: FragranceControlViewModel,
    it: DetectedSmartVialData?
) {
    viewModel.onDetectedSmartVialDismissed()
}

fun MutableState<Boolean>.isLightPickerShown(): Boolean =
    value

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

fun openSettingsSheet(
    setSheetType: (FragranceControlSheetType?) -> Unit
) {
    setSheetType(FragranceControlSheetType.Settings)
}

fun dismissAndEnableHeater(
    onDismiss: () -> Unit,
    viewModel: FragranceControlViewModel
) {
    // onDismiss runs before the heater is turned on.
    onDismiss()
    viewModel.onToggleHeaterState(true)
}

fun currentDiffuserState(state: State<ImmersiveUiState>): ImmersiveUiState =
    state.readDiffuserState()

/**
 * This is not wrapped in remember, so calling it directly in composition yields a new false state
 * on every recomposition unless the caller remembers it.
 */
fun newFalseState(): MutableState<Boolean> = mutableStateOf(false)

fun closeAndEnableHeater(
    onDismiss: () -> Unit,
    viewModel: FragranceControlViewModel
) {
    // onDismiss runs first, then the heater is turned on.
    onDismiss()
    viewModel.onToggleHeaterState(true)
}
