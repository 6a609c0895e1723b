package com.daldevio.devicecontrol.immersive

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.PurchaseType
import com.daldevio.designsystem.components.ZoomOverlay
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.utility.FadeAnimatedVisibility
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlActionHandler
import com.daldevio.devicecontrol.immersive.floatinglightpicker.DraggableFloatingLightControlsContainer
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailScreen
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import com.daldevio.subscriptions.orderitem.ManageOrderItemScreen
import unnamed.AnimatedFloatingContainer
import unnamed.AppFlowSource
import unnamed.CollectionFactory
import unnamed.EmptyLists
import unnamed.ExpandIconButton
import unnamed.ImmersiveUiState
import unnamed.OpenSmartVialPodSheetIfReady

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
        ?: EmptyLists.empty().isEmpty()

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
    val uiState = readDiffuserState(diffuserState)
    val bayType = getBayType(diffuserBayType)
    val fragrances = readAutoAlternateFragrances(autoAlternateFragrances)
    val isAppInfoBannerVisible = readAppInfoBanner(appInfoBar) != null
    DiffuserControlContent(
        diffuserState = uiState,
        handler = diffuserControlHandler,
        bayType = bayType,
        autoAlternateFragrances = fragrances,
        isAppInfoVisible = isAppInfoBannerVisible,
        zoomableState = zoomableState,
        onEvent = tracker::onDiffuserControlEvent,
    )
    // The full-size clickable Box catches taps outside the picker, so it exists only while the
    // picker is visible.
    if (readDiffuserState(diffuserState).isLightPickerVisible) {
        // Tapping outside the floating light picker hides it
        Box(
            modifier = Modifier.fillMaxSize().clickable { hideLightPickerState(tracker) },
            contentAlignment = Alignment.Center
        ) {
            AnimatedFloatingContainer(
                Modifier.wrapContentHeight(),
                readDiffuserState(diffuserState).isLightPickerVisible,
            ) {
                DraggableFloatingLightControlsContainer(
                    readDiffuserState(diffuserState).lightSettings,
                    { applyLightSettings(tracker, it) },
                    { dismissLightPicker(tracker) },
                )
            }
        }
    }
    // The banner fades in and out as appInfoBar becomes non-null or null.
    FadeAnimatedVisibility(Modifier, readAppInfoBanner(appInfoBar) != null) {
        AppInfoBannerContent(tracker, onReorderProduct, diffuserBayType, handleBottomBarEvents, appInfoBar)
    }
    // Smart vial detection can open the pod sheet, and a dismissal is reported to the view model.
    OpenSmartVialPodSheetIfReady(
        detectedSmartVial = readDetectedSmartVial(detectedSmartVial),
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
