/*
 * Helpers for the immersive home diffuser control screen. Small factories turn a sheet-request
 * callback into ready-made lambdas that emit a FragranceControlSheetType. Private composables lay
 * out the control content, the order-item sheet and the product-list sheet. Top-level handlers log
 * analytics through FragranceControlViewModel and then change view model or sheet state. Most
 * handlers log only when diffuserControlScreenEvent is non-null, but they act either way.
 * onSheetDismissRequest works with the sheet flow through pendingSheetType: it reads the pending
 * sheet to choose what reopens, then clears it.
 */
package com.daldevio.devicecontrol.immersive

// Another generation of the immersive control screen's helpers, moved out of HomeDiffuserControlScreen.kt with
// their lines unchanged: they read sheet types, state and composables that exist nowhere (SheetVisibility,
// SheetDismissed, SheetBayDetails, BayConfigRequest, TimerSheetArgs, Settings, DiffuserGateway, CollectionFactory,
// FragranceControlContainerAction, AppFlowSource, OpenSmartVialPodSheetIfReady ...) and nothing calls them.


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

/**
 * Returns a callback that ignores its Boolean argument. Each call looks up the gateway entry for
 * diffuserId and passes the view model's diffuserControlScreenEvent as read at call time, not when
 * the lambda was built.
 */
internal fun changeDiffusionMode(diffuserId: String, viewModel: FragranceControlViewModel, model: DiffuserModel): (Boolean) -> Unit {
    return { _ ->
        DiffuserGateway.devices.forDevice(diffuserId).changeDiffuserDiffusionMode(
            diffuserId,
            viewModel.diffuserControlScreenEvent,
            model,
        )
    }
}

/**
 * Each call of the returned lambda requests the main sheet with SheetVisibility(true);
 * requestSheetOpen below emits the same value.
 */
internal fun requestSheetOpenAgain(onSheetRequested: (FragranceControlSheetType) -> Unit): () -> Unit {
    return { onSheetRequested(FragranceControlSheetType.SheetVisibility(true)) }
}

/**
 * The bay type argument is discarded, so dismissing any bay emits the same SheetDismissed.
 */
internal fun dismissSheet(onSheetRequested: (FragranceControlSheetType) -> Unit): (DiffuserBayType) -> Unit {
    return { _ -> onSheetRequested(FragranceControlSheetType.SheetDismissed) }
}

/**
 * The request is captured, and its details fields are read only when the returned lambda runs.
 * They go in a fixed order into BayConfigSelection: cartridge id, address id, fragrance id, name
 * and vial category, followed by the configure event.
 */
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

/**
 * Returns a lazy Koin parameter provider. The destination args are built from the list id and a
 * null second argument only when the provider is invoked.
 */
internal fun timerSheetParams(args: FragranceControlSheetType.TimerSheetArgs): () -> ParametersHolder {
    return {
        parametersOf(ProductListDetailDestination.ProductListDetailDestinationArgs(args.listId, null))
    }
}

internal fun requestSheetOpen(onSheetRequested: (FragranceControlSheetType) -> Unit): () -> Unit {
    return { onSheetRequested(FragranceControlSheetType.SheetVisibility(true)) }
}

/**
 * Nothing happens at composition; expandSheet runs with onReorderProduct only when the button is
 * clicked.
 */
@Composable
private fun ExpandSheetButton(onReorderProduct: (FragranceControlContainerAction) -> Unit) {
    ExpandIconButton(onClick = { expandSheet(onReorderProduct) })
}

/**
 * Builds the order-item sheet for a bay. Close, back and back-to-front each turn into a sheet
 * request through onReorderProduct.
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

    // Example: a SUBSCRIPTION purchase with two subscription options gives
    // hasNoCurrentSubscription false and a SUBSCRIPTION default. A one-time purchase is filtered
    // out by takeIf, falls to true and gives ONE_TIME. So does a subscription purchase whose
    // option list is empty.
    val defaultPurchaseType = if (hasNoCurrentSubscription) ProductPurchaseOption.ONE_TIME else ProductPurchaseOption.SUBSCRIPTION

    // onOpenProductList is set only when the remote native-subscription flag is on and the default
    // is not ONE_TIME. isOneTimeOrderOnly is the exact negation of that condition, so a
    // product-list callback is passed exactly when the order is not one-time only.
    ManageOrderItemScreen(
        onClose = {
            openSheetWithDuration(onReorderProduct, sheetBayDetails)
        },
        onOpenProductList = if (FeatureFlags.Remote.isNativeSubsEnabled() && defaultPurchaseType != ProductPurchaseOption.ONE_TIME) {
            {
                // The argument the screen hands to onOpenProductList is forwarded unchanged.
                openProductList(onReorderProduct, it)
            }
        } else {
            null
        },
        onBack = {
            emitBayConfigured(onReorderProduct, sheetBayDetails)()
        },
        onBackToFront = {
            requestSheetOpen(onReorderProduct)()
        },
        purchaseWithProduct = sheetBayDetails.purchaseWithProduct,
        defaultPurchaseType = defaultPurchaseType,
        bayName = sheetBayDetails.bay.name,
        isOneTimeOrderOnly = !FeatureFlags.Remote.isNativeSubsEnabled() || defaultPurchaseType == ProductPurchaseOption.ONE_TIME,
    )
}

/**
 * Closing this sheet does nothing here. Going back to the front re-requests the main sheet, and
 * the factory's lambda is invoked at once with ().
 */
@Composable
private fun ProductListDetailContent(
    onReorderProduct: (FragranceControlContainerAction) -> Unit,
    viewModel: ProductListDetailViewModel,
) {
    ProductListDetailScreen(
        onClose = {
            noOp()
        },
        onBackToFront = {
            requestSheetOpenAgain(onReorderProduct)()
        },
        viewModel = viewModel,
    )
}

/**
 * Composes the control content first, then the light picker while it is visible, the fading app
 * info banner, the smart vial sheet trigger, the view model's bottom-sheet messages and lastly the
 * zoom overlay. The zoom overlay shares zoomableState with the control content.
 */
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
    // Reading these State values during composition makes this composable recompose when they
    // change.
    val uiState = diffuserState.readDiffuserState()
    val bayType = diffuserBayType.value
    val fragrances = autoAlternateFragrances.value
    val isAppInfoBannerVisible = appInfoBar.readAppInfoBanner() != null
    // showBottomNavigation receives whether an app info banner is currently set.
    DiffuserControlContent(
        uiState = uiState,
        actionHandler = diffuserControlHandler,
        selectedBay = bayType,
        autoAlternateFragrancesDynamicState = fragrances,
        showBottomNavigation = isAppInfoBannerVisible,
        zoomOverlayState = zoomableState,
        logEvent = { tracker.logEvent(it) },
    )
    // The picker subtree exists only while isLightPickerVisible is true. The flag handed to
    // AnimatedFloatingContainer below is therefore true whenever that container is composed here.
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
                // Chosen settings go to applyLightSettings, while the picker's own dismiss calls
                // dismissLightPicker, which is separate from hideLightPickerState.
                DraggableFloatingLightControlsContainer(
                    diffuserState.readDiffuserState().lightSettings,
                    { tracker.applyLightSettings(it) },
                    { tracker.dismissLightPicker() },
                )
            }
        }
    }
    // The banner content receives the MutableState itself rather than its value.
    FadeAnimatedVisibility(Modifier, appInfoBar.readAppInfoBanner() != null) {
        AppInfoBannerContent(tracker, onReorderProduct, diffuserBayType, handleBottomBarEvents, appInfoBar)
    }
    // The detected vial is re-read on each recomposition. A navigation request forwards the bay
    // type through forwardBayType, and the app flow is mapped to its analytics form before being
    // passed on.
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
    // Bottom-sheet messages that the view model publishes are shown from here.
    ViewModelBottomSheetMessageHandler(
        viewModel = tracker
    )
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        ZoomOverlay(
            zoomableState
        )
    }
}

/**
 * Logs LightToggleTapped with the new active flag, the active fragrance mapped to an analytics
 * diffuser state and the diffuser id. The toggle itself always runs after the logging, even when
 * no screen event is set.
 */
fun onLightToggleChanged(
    viewModel: FragranceControlViewModel,
    diffuserState: State<ImmersiveUiState>,
    settings: DiffuserLightSettings
) {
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

/**
 * Emits SheetVisibility with its default argument, not the SheetVisibility(true) that the request
 * factories use. The fragrance argument plays no part.
 */
fun openFragranceSheet(
    setSheetType: (FragranceControlSheetType?) -> Unit,
    fragrance: ImmersiveFragrance

) {
    setSheetType(FragranceControlSheetType.SheetVisibility())
}

/**
 * A null fragrance name is logged as an empty string. The learn-more sheet opens even when no
 * screen event is set.
 */
fun onLearnAboutScentNotes(
    viewModel: FragranceControlViewModel,
    setSheetType: (FragranceControlSheetType?) -> Unit,
    fragranceInfo: ImmersiveFragrance

) {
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

/**
 * Emits the same SheetDismissed value that dismissSheet's callback does.
 */
fun showDismissedSheet(
    setSheetType: (FragranceControlSheetType?) -> Unit
) {
    setSheetType(FragranceControlSheetType.SheetDismissed)
}

/**
 * Runs when a sheet is dismissed. It clears the confirm prompt and the timer request before any
 * branch, so every dismissal resets them whatever sheet was pending.
 */
fun onSheetDismissRequest(
    viewModel: FragranceControlViewModel,
    zoomOverlayState: ZoomOverlayState,
    updateSheetBayType: () -> Unit,
    setFirstSheet: (FragranceControlSheetType?) -> Unit,
    pendingSheetType: MutableState<FragranceControlSheetType?>
) {
    viewModel.resetDiffuserControlConfirmPrompt()
    viewModel.resetTimerRequestState()

    // The pending sheet is read once, and every branch below decides on this snapshot.
    val requestedSheetType = pendingSheetType.value

    // Bay details, unsubscribe success and ship-order-now update the bay type under an expanded
    // zoom overlay, and otherwise reopen the main sheet with SheetVisibility(true). Out-of-stock
    // does the same, except that it reopens with the default SheetVisibility(). Any other pending
    // value, null included, reopens nothing.
    when {
        requestedSheetType is FragranceControlSheetType.SheetBayDetails ||
                requestedSheetType == FragranceControlSheetType.UnsubscribeSuccess -> {
            if (zoomOverlayState.isExpanded) {
                updateSheetBayType()
            } else {
                setFirstSheet(FragranceControlSheetType.SheetVisibility(true))
            }
        }

        requestedSheetType == FragranceControlSheetType.OutOfStockProduct -> {
            if (zoomOverlayState.isExpanded) {
                updateSheetBayType()
            } else {
                // Example: pending OutOfStockProduct with the overlay collapsed gives
                // setFirstSheet(SheetVisibility()), after which the pending value becomes null.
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

    // Clearing happens only after branching, so a second dismissal with no new pending sheet just
    // resets the prompt and the timer state.
    pendingSheetType.value = null
}

/**
 * Emits the Settings sheet type through the given setter, with no logging.
 */
fun openSettingsSheet(
    setSheetType: (FragranceControlSheetType?) -> Unit
) {
    setSheetType(FragranceControlSheetType.Settings)
}
