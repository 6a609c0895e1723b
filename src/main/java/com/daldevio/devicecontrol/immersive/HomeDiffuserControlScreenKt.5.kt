package com.daldevio.devicecontrol.immersive

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ReplaceFragranceButtonTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.shareFragrance
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlActionReceiver
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.subscriptions.shipnow.ShipNowFlowStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.EmptyLists
import unnamed.ImmersiveStateMapper
import unnamed.ImmersiveUiState
import unnamed.ProductDetail
import unnamed.PurchaseSelection

/**
 * The sheet is hidden before the success callback runs, so any screen the callback opens does not
 * sit under a still-open cart sheet.
 */
private fun completeCartFlow(
    hideSheet: () -> Unit,
    onCartSuccess: (String, DiffuserModel) -> Unit,
    viewModel: FragranceControlViewModel
) {
    hideSheet()
    onCartSuccess(viewModel.diffuserId, viewModel.diffuserModel)
}

/**
 * Precondition: timerRequestState must be TimerRequestState.Conflict. Any other state makes the
 * cast throw ClassCastException. The conflicting duration is re-sent with true, whereas a plain
 * timer pick in changeTimer sends false.
 */
private fun confirmTimerConflict(
    hideSheet: () -> Unit,
    viewModel: FragranceControlViewModel,
    timerRequestState: TimerRequestState
) {
    hideSheet()
    viewModel.onChangeTimer((timerRequestState as TimerRequestState.Conflict).duration, true)
}

/**
 * Same precondition as confirmTimerConflict: a non-Conflict state throws at the cast. The sheet
 * closes first, then the conflicting duration is re-sent with true.
 */
private fun overrideTimerConflict(
    hideSheet: () -> Unit,
    viewModel: FragranceControlViewModel,
    timerRequestState: TimerRequestState
) {
    hideSheet()
    viewModel.onChangeTimer((timerRequestState as TimerRequestState.Conflict).duration, true)
}

/**
 * Hides the sheet and then reports success with the view model's diffuser id and model, in the
 * same order as completeCartFlow.
 */
private fun completeCheckoutFlow(
    hideSheet: () -> Unit,
    onCartSuccess: (String, DiffuserModel) -> Unit,
    viewModel: FragranceControlViewModel
) {
    hideSheet()
    onCartSuccess(viewModel.diffuserId, viewModel.diffuserModel)
}

private fun showHomeSheetAfterCart(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

/**
 * This is launched in the given scope because hide suspends, which lets plain click handlers call
 * it. It returns at once, before the hide has finished.
 */
private fun hideBottomSheet(
    coroutineScope: CoroutineScope,
    hide: suspend (Int) -> Unit,
    animationDelay: Int
) {
    coroutineScope.launch {
        hide(animationDelay)
    }
}

/**
 * The product detail sheet is labelled "Cart Screen", so it reports that it was opened from the
 * cart.
 */
private fun showRecommendedFragrance(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    recommendedFragrances: List<ShopifyProductData>,
    recommendedFragrance: ShopifyProductData
) {
    showBottomSheet(
        FragranceControlSheetType.ProductDetails(
            recommendedFragrances,
            recommendedFragrance,
            screenName = "Cart Screen"
        )
    )
}

/**
 * The sheet type is set before show() so that the sheet opens with the new content and not the
 * previous type. Both steps run in one coroutine because show() suspends.
 */
private fun showBottomSheet(
    coroutineScope: CoroutineScope,
    bottomSheetState: ModalBottomSheetStateWrapper,
    sheetTypeState: MutableState<FragranceControlSheetType?>,
    sheetType: FragranceControlSheetType
) {
    coroutineScope.launch {
        sheetTypeState.value = sheetType
        bottomSheetState.show()
    }
}

private fun onVisibilityChanged(visibleState: MutableState<Boolean>, visible: Boolean) {
    visibleState.value = visible
}

/**
 * Because hide suspends, show runs only after hide has completed inside the same coroutine. The
 * new sheet therefore never opens while the old one is still closing.
 */
private fun replaceBottomSheet(
    coroutineScope: CoroutineScope,
    hide: suspend CoroutineScope.() -> Unit,
    show: (FragranceControlSheetType) -> Unit,
    sheetType: FragranceControlSheetType
) {
    coroutineScope.launch {
        hide()
        show(sheetType)
    }
}

private fun showDefaultHomeSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home())
}

// Back press closes the sheet first, then the zoomed overlay, and only then leaves the screen.
private fun handleBackPress(
    bottomSheetState: ModalBottomSheetStateWrapper,
    hideSheet: () -> Unit,
    zoomOverlayState: ZoomOverlayState,
    clickDebouncer: ClickDebouncer,
    onBackPressed: () -> Unit
) {
    if (bottomSheetState.isVisible) {
        hideSheet()
    } else if (zoomOverlayState.isExpanded) {
        zoomOverlayState.collapse()
    } else {
        clickDebouncer.debounce(onBackPressed)
    }
}

private fun showHomeSheetAfterPurchase(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

private fun runAction(action: () -> Unit) {
    action()
}

/**
 * The variant id from the product detail sheet is carried into ManageOrder, and the purchase is
 * paired with the recommended fragrance.
 */
private fun openManageOrder(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductDetails,
    purchaseSelection: PurchaseSelection
) {
    val variantId = sheet.variantId
    val product = PurchaseWithProduct(sheet.purchase, sheet.recommendedFragrance)
    showBottomSheet(FragranceControlSheetType.ManageOrder(purchaseSelection, product, variantId))
}

/**
 * The bay, subscription and UI values are passed as State and read through .value inside each
 * handler. Every tap therefore uses the values current at tap time, not those captured when the
 * handlers were registered.
 */
private fun DiffuserControlActionReceiver.configureDiffuserControlActions(
    navigateBack: () -> Unit,
    openSettings: () -> Unit,
    openBaySettings: (DiffuserBayType, Boolean) -> Unit,
    selectedBayState: State<DiffuserBayType>,
    openSubscriptionsState: State<Boolean>,
    viewModel: FragranceControlViewModel,
    deviceId: String,
    diffuserModel: DiffuserModel,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    immersiveUiState: State<ImmersiveUiState>,
    replaceFragrance: (DiffuserBayType, String?, String?) -> Unit,
    openBayDetails: (DiffuserBayType) -> Unit,
    context: Context,
    replaceSheet: (FragranceControlSheetType) -> Unit
) {
    onBackClick { navigateBackAction(navigateBack) }
    onSettingsClick { openSettingsAction(openSettings) }
    onSubscriptionClick { openSubscriptionSettings(openBaySettings, selectedBayState, openSubscriptionsState) }
    onBaySwitchToggled { type, enabled -> toggleBay(viewModel, deviceId, type, enabled) }
    onPowerToggled { enabled -> togglePower(deviceId, viewModel, diffuserModel, enabled) }
    onInfoClick { showInfoSheet(showBottomSheet) }
    onLightSettingsChanged { settings -> updateLightSettings(viewModel, immersiveUiState, settings) }
    onLightToggle { enabled -> toggleLight(viewModel, enabled) }
    onFragranceTapped { fragrance -> showFragranceSheet(showBottomSheet, fragrance) }
    onNotesClick { showScentNotesSheet(showBottomSheet) }
    onTimerSelected { duration -> changeTimer(viewModel, duration) }
    onTurnOffHeater { turnHeaterOff(viewModel) }
    onIntensityChanged { notifyIntensityChanged(viewModel) }
    onPauseClick { pauseHeater(viewModel) }
    onMoreOptionsClick { showMoreOptionsSheet(showBottomSheet) }
    onReplaceFragranceClick { replaceSelectedFragrance(viewModel, replaceFragrance, selectedBayState, immersiveUiState) }
    onBayDetailsClick { openSelectedBayDetails(openBayDetails, selectedBayState) }
    onHomeClick { showHomeSheet(showBottomSheet) }
    onShareClick { shareSelectedFragrance(viewModel, context, selectedBayState) }
    onBaySettingsClick { openSelectedBaySettings(openBaySettings, selectedBayState) }
    onRetryConnection { retryConnection(viewModel) }
    onBaySelected { type -> selectBay(viewModel, type) }
    onBayInfoClick { type -> showBaySheet(showBottomSheet, type) }
    onBayReset { type -> resetBay(viewModel, type) }
    onSheetRequested { type -> replaceSheet(replaceSheet, type) }
}

/**
 * A null option is ignored and no sheet is shown. Otherwise the confirmation keeps the selection,
 * fragrance and screen name of the detail sheet it came from.
 */
private fun selectPurchaseOption(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductDetails,
    productDetail: ProductDetail,
    option: ProductPurchaseOption?
) {
    if (option != null) {
        showBottomSheet(
            FragranceControlSheetType.PurchaseConfirmation(
                sheet.purchaseSelection,
                sheet.recommendedFragrance,
                option,
                sheet.screenName
            )
        )
    }
}

private fun navigateBackAction(navigateBack: () -> Unit) {
    navigateBack()
}

private fun showProductInfo(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductDetails
) {
    showBottomSheet(FragranceControlSheetType.ProductInfo(sheet))
}

private fun openSettingsAction(openSettings: () -> Unit) {
    openSettings()
}

private fun returnToPreviousSheet(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductInfo
) {
    showBottomSheet(sheet.previousSheet)
}

private fun changeTimer(viewModel: FragranceControlViewModel, duration: Long) {
    viewModel.onChangeTimer(duration, false)
}

private fun showShipNowSuccess(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ShipNow
) {
    showBottomSheet(FragranceControlSheetType.ShipNow(ShipNowFlowStep.SUCCESS, sheet.purchase, sheet.product))
}

private fun turnHeaterOff(viewModel: FragranceControlViewModel) {
    viewModel.onToggleHeaterState(false)
}

private fun showHomeSheetAfterShipNow(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

private fun notifyIntensityChanged(viewModel: FragranceControlViewModel) {
    viewModel.onFragranceIntensityChanged()
}

private fun showHomeSheetAfterOrderUpdate(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

private fun pauseHeater(viewModel: FragranceControlViewModel) {
    viewModel.onToggleHeaterState(false)
}

/**
 * A swap opens product details with an empty recommendation list and the SWAP option. It keeps the
 * purchase, selection and variant id of the order being managed, and takes its screen name from
 * the given screen event.
 */
private fun swapOrderProduct(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ManageOrder,
    product: ShopifyProductData,
    screen: DefaultScreenViewedEvent
) {
    val recommendedFragrances = EmptyLists.empty()
    val option = ProductPurchaseOption.SWAP
    val purchase = sheet.purchaseWithProduct.purchase
    val screenName = screen.screenName
    val purchaseSelection = sheet.purchaseSelection
    val variantId = sheet.variantId
    showBottomSheet(
        FragranceControlSheetType.ProductDetails(
            recommendedFragrances,
            product,
            purchaseSelection,
            purchase,
            option,
            screenName,
            variantId
        )
    )
}

private fun showMoreOptionsSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.MoreOptions)
}

private fun showOrderOptions(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ManageOrder
) {
    showBottomSheet(FragranceControlSheetType.OrderOptions(sheet.purchaseSelection, sheet.purchaseWithProduct))
}

/**
 * The fragrance is looked up in the view model's UI state, while the device id comes from the
 * immersiveUiState parameter.
 */
private fun replaceSelectedFragrance(
    viewModel: FragranceControlViewModel,
    replaceFragrance: (DiffuserBayType, String?, String?) -> Unit,
    selectedBayState: State<DiffuserBayType>,
    immersiveUiState: State<ImmersiveUiState>
) {
    val fragrance = ImmersiveStateMapper.fragrancesByBay(viewModel.immersiveUiState.value)[selectedBayState.value]
    val diffuserControlScreenEvent = viewModel.diffuserControlScreenEvent
    // Logging is skipped when no screen event exists, but the replace action still runs.
    if (diffuserControlScreenEvent != null) {
        viewModel.logEvent(ReplaceFragranceButtonTapped(diffuserControlScreenEvent))
    }
    // Only an identified fragrance passes its id. An empty bay or an unidentified fragrance passes
    // null.
    val fragranceId = if (fragrance != null && fragrance.isIdentified) fragrance.fragranceId else null
    replaceFragrance(selectedBayState.value, immersiveUiState.value.deviceId, fragranceId)
}

private fun showShopSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Shop)
}

private fun openSelectedBayDetails(
    openBayDetails: (DiffuserBayType) -> Unit,
    selectedBayState: State<DiffuserBayType>
) {
    openBayDetails(selectedBayState.value)
}

private fun showCollapsedHomeSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(false))
}

private fun showHomeSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home())
}

private fun showCollapsedHomeSheetFromOrder(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(false))
}

/**
 * When the selected bay has no fragrance, shareFragrance receives null for both the name and the
 * id.
 */
private fun shareSelectedFragrance(
    viewModel: FragranceControlViewModel,
    context: Context,
    selectedBayState: State<DiffuserBayType>
) {
    val fragrance = ImmersiveStateMapper.fragrancesByBay(viewModel.immersiveUiState.value)[selectedBayState.value]
    shareFragrance(
        context,
        fragrance?.fragranceName,
        fragrance?.fragranceId
    ) { analyticsEventGenerator -> logShareEvent(viewModel, analyticsEventGenerator) }
}

private fun showHomeSheetAfterProductList(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

/**
 * The generator's second argument is always null here. When no screen event is available, nothing
 * is logged.
 */
private fun logShareEvent(
    viewModel: FragranceControlViewModel,
    analyticsEventGenerator: (DefaultScreenViewedEvent, String?) -> AnalyticsEvent
) {
    val diffuserControlScreenEvent = viewModel.diffuserControlScreenEvent
    if (diffuserControlScreenEvent != null) {
        viewModel.logEvent(analyticsEventGenerator(diffuserControlScreenEvent, null))
    }
}

private fun showProductList(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    productList: ProductListInfoDto
) {
    showBottomSheet(FragranceControlSheetType.ProductList(productList))
}

/**
 * The flag is always false here, unlike the subscription entry point, which has its own state for
 * it.
 */
private fun openSelectedBaySettings(
    openBaySettings: (DiffuserBayType, Boolean) -> Unit,
    selectedBayState: State<DiffuserBayType>
) {
    openBaySettings(selectedBayState.value, false)
}

private fun returnToManageOrder(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.OrderOptions
) {
    showBottomSheet(FragranceControlSheetType.ManageOrder(sheet.purchaseSelection, sheet.purchaseWithProduct))
}
