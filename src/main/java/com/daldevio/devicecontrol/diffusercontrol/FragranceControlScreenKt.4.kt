package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.conditional
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.designsystem.utility.FadeAnimatedVisibility
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.isGestureNavigation
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailScreen
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListScreen
import unnamed.CloseButton

/**
 * Close button that dismisses the open sheet.
 */
@Composable
private fun FragranceControlDismissAction(onSheetClick: (FragranceControlSheetType?) -> Unit) {
    // Passing null closes whatever sheet is open. The lambda is keyed on onSheetClick so it stays
    // the same instance across recompositions until the callback changes.
    val closeSheet = remember(onSheetClick) { { onSheetClick(null) } }
    CloseButton(closeSheet)
}

@Composable
private fun SwapSheetContent(
    sheetType: FragranceControlSheetType.ProductSheetType.SwapFragrance,
    onSheetClick: (FragranceControlSheetType?) -> Unit,
) {
    val inactiveProduct = sheetType.inactiveProduct
    val closeSwap = remember(onSheetClick) { { onSheetClick(null) } }
    // Closing the plan detail reopens this same swap sheet instead of dismissing everything, so
    // the user comes back to the list they came from.
    val viewChoosePlanDetail = remember(onSheetClick, sheetType) {
        { subscriptionListProduct: ShopifyProductData, analyticsScreenViewedEvent: DefaultScreenViewedEvent ->
            onSheetClick(
                FragranceControlSheetType.ProductSheetType.ChoosePlanDetail(
                    product = subscriptionListProduct,
                    closeOperation = { onSheetClick(sheetType) },
                    analyticsScreenViewedEvent = analyticsScreenViewedEvent,
                ),
            )
        }
    }
    // Sliding down goes back to this swap sheet, while closeSwap dismisses all sheets.
    val backToDisplay = remember(onSheetClick, sheetType) {
        { onSheetClick(sheetType) }
    }

    SwapSubscriptionListScreen(
        currentSubscription = inactiveProduct,
        onClosePage = closeSwap,
        onOpenDetail = viewChoosePlanDetail,
        modifier = Modifier.smoothSlideDownToClose(onClose = backToDisplay),
        analyticsScreenViewedEvent = sheetType.closeOperation,
    )
}

@Composable
private fun ProductListDetailContent(
    onSheetClick: (FragranceControlSheetType?) -> Unit,
    model: ProductListDetailViewModel,
) {
    val selectSwapProduct = remember { {} }
    val closeDetail = remember(onSheetClick) { { onSheetClick(null) } }

    ProductListDetailScreen(
        onSelectProduct = selectSwapProduct,
        onClosePage = closeDetail,
        model = model,
    )
}

@Composable
private fun FragranceControlContentSection(
    model: FragranceControlViewModel,
    onNavigateBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenProductDetail: (ShopifyProductData, DefaultScreenViewedEvent) -> Unit,
    onSheetClick: (FragranceControlSheetType?) -> Unit,
    onOpenProductList: () -> Unit,
    onBayTypeSelected: (DiffuserBayType) -> Unit,
    displayState: State<FragranceControlScreenUiState.FragranceControlUiData>,
    hasRefillableCartridgeState: State<Map<String, Boolean>>,
    filledDiffuserBayTypeState: State<DiffuserBayType>,
    smartVialIdFlow: State<DetectedSmartVialData>,
    navigationBarHeightState: State<Dp>,
    bannerStateHolder: MutableState<FragranceControlAppInfoBanner?>,
) {
    // Reading the State values here subscribes this composable, so a change in any of them
    // recomposes the whole section.
    val display = displayState.value
    val refillableCartridges = hasRefillableCartridgeState.value
    val filledDiffuserBayType = filledDiffuserBayTypeState.value
    // Method references are remembered per model so children get stable callbacks and skip
    // needless recomposition.
    val onOpenGateDetector = remember(model) {
        model::openGateDetector
    }
    val onOpenHelp = remember(model) {
        model::openHelpDialog
    }
    val rawSmartVialId = smartVialIdFlow.value
    val onSuddenDiffuserBayChange = remember(model) {
        model::onSuddenDiffuserBayChange
    }
    val navigationBarHeight = navigationBarHeightState.value
    val diffuserId = model.diffuserId
    val currentScreenEvent = model.diffuserControlScreenEvent
    val diffuserModel = model.diffuserModel

    // Each sheet opener is rebuilt only when onSheetClick changes.
    val onCartridgeReplaced = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.CartridgeReplaced) } }
    val openGateDetectorOrGetNewSmartVialSheet = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.SmartVial) } }
    val viewProductDetail = remember(model) { { model.viewProductDetail() } }
    val openDiffuserControlHelp = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.DiffuserControlHelp) } }
    val openDiffuserData = remember(model) { { model.openDiffuserDataDialog() } }
    val openDiffuserSheet = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.DiffuserSheet) } }

    // Arguments are positional, so their order must match the parameter order of
    // FragranceControlContent exactly.
    FragranceControlContent(
        onNavigateBack,
        display,
        refillableCartridges,
        onOpenSettings,
        onOpenProductDetail,
        onCartridgeReplaced,
        onOpenProductList,
        openGateDetectorOrGetNewSmartVialSheet,
        viewProductDetail,
        onOpenHelp,
        openDiffuserControlHelp,
        filledDiffuserBayType,
        onOpenGateDetector,
        onBayTypeSelected,
        rawSmartVialId,
        openDiffuserData,
        openDiffuserSheet,
        onSuddenDiffuserBayChange,
        navigationBarHeight,
        diffuserId,
        currentScreenEvent,
        diffuserModel,
    )

    // rememberUpdatedState keeps the padding on the latest navigation bar height without
    // recreating the modifier chain.
    val navigationBarPadding = rememberUpdatedState(getNavigationBarHeight())
    val bannerState = bannerStateHolder.value
    // Declared after the content so the banner is drawn on top of it. The transparent background
    // leaves the content visible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent)
            // With button navigation the banner is kept above the navigation bar
            .conditional(!isGestureNavigation) { padding(bottom = navigationBarPadding.value) },
        contentAlignment = Alignment.BottomCenter
    ) {
        // The banner shows only while the holder contains a banner. Setting it to null fades the
        // banner out.
        FadeAnimatedVisibility(
            modifier = Modifier.align(Alignment.BottomCenter),
            visible = bannerState != null,
        ) {
            // States are passed rather than their values, so the banner reads them itself and
            // recomposes on its own.
            FragranceControlBannerContent(
                onOpenProductList,
                model,
                onBayTypeSelected,
                filledDiffuserBayTypeState,
                onSheetClick,
                bannerStateHolder,
                hasRefillableCartridgeState,
                displayState,
            )
        }
    }

    ViewModelBottomSheetMessageHandler(
        viewModel = model,
    )
}
