@file:JvmName("HomeDiffuserControlScreenKt")

package com.daldevio.devicecontrol.immersive

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.format
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.devicecontrol.cart.CartBottomSheet
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.orderhistory.OrderHistoryScreen
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.shipnow.ShipNowScreen
import com.daldevio.subscriptions.shipnow.ShipNowViewModel
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeConfirmFragrancesScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import org.koin.compose.currentKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.viewmodel.defaultExtras
import org.koin.viewmodel.resolveViewModel
import unnamed.BackPressHandler
import unnamed.DiffuserModelKind
import unnamed.DiffuserStatusStringRes
import unnamed.DiffuserTypeResolver
import unnamed.GlobalStrings
import unnamed.ProductDetailData

import java.time.LocalDateTime

@Composable
private fun CartSheetContent(
    cart: FragranceControlSheetType.Cart,
    model: DiffuserModel,
    title: String,
    onSheetAction: (FragranceControlSheetType) -> Unit,
    onDismiss: () -> Unit
) {

    val fragrances = cart.recommendedFragrances
    val product = cart.product
    val option = cart.option
    val subTitle = cart.subtitle
    // Car models get the CAR layout and every other model gets HOME.
    val type = if (DiffuserModelKind.isCar(model)) DiffuserType.CAR else DiffuserType.HOME
    val onTitleClicked = { openSheetExpanded(onSheetAction) }
    val openRecommended = { recommendedFragrances: List<ShopifyProductData>, recommendedFragrance: ShopifyProductData ->
        openRecommendedFragranceSheet(onSheetAction, recommendedFragrances, recommendedFragrance)
    }

    CartBottomSheet(Modifier, title, fragrances, product, option, onTitleClicked, openRecommended, onDismiss, subTitle, type)

}

@Composable
private fun OrderHistorySheetContent(onDismiss: () -> Unit, state: MutableState<FragranceControlSheetType>) {

    // The order list's scrollability is forwarded to the shared sheet state so the bottom sheet
    // can adjust its visibility.
    val onScrollableStateChange = { isScrollable: Boolean -> updateBottomSheetVisibility(state, isScrollable) }

    OrderHistoryScreen(Modifier, onDismiss, true, onScrollableStateChange, onDismiss)

}

@Composable
private fun ProductDetailSheetContent(
    onSheetAction: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductDetail,
    onDismiss: () -> Unit
) {

    val requestExpanded = { requestExpandedSheet(onSheetAction) }

    val sheetParams: ProductDetailSheetParams

    // The swap branch runs only when the option is SWAP and a swap product exists. A SWAP sheet
    // with no swap product falls back to the cart or upcoming-order path.
    if (sheet.purchaseOption != ProductPurchaseOption.SWAP || sheet.swapProduct == null) {

        // With no selection, the sheet adds to the cart. With a selection, it targets the upcoming
        // order identified by the selection's purchaseId and passes no add-to-cart callback.
        if (sheet.selection == null) {

            val source: ProductDetailViewState = ProductDetailViewState.AddToCart(true)
            val topBarTitle = stringResource(DiffuserStatusStringRes.add_to_cart)
            val onAddToCart = { fragrance: ProductDetailData, option: ProductPurchaseOption ->
                addProductToCart(onSheetAction, sheet, fragrance, option)
            }

            sheetParams = ProductDetailSheetParams(source, topBarTitle, true, onAddToCart, requestExpanded)

        } else {

            val selectionDeliveryDate = sheet.selection.deliveryDate
            val context = LocalContext.current
            val deliveryDate = format(selectionDeliveryDate, context, true)
            val topBarTitle = stringResource(DiffuserStatusStringRes.add_to_upcoming_order, deliveryDate)
            val source: ProductDetailViewState = ProductDetailViewState.ProductDetailSource(sheet.selection.purchaseId)

            sheetParams = ProductDetailSheetParams(source, topBarTitle, true, null, requestExpanded)

        }

    } else {

        val source = ProductDetailViewState.SwapSource(sheet.swapProduct)
        val topBarTitle = stringResource(GlobalStrings.global_swap)
        // Copied into a local so the null check below smart-casts it inside the lambda.
        val selection = sheet.selection
        val onAddToCart: (() -> Unit)?

        if (selection != null) {

            onAddToCart = { openSwapSelection(onSheetAction, sheet, selection) }

        } else {

            onAddToCart = null

        }

        sheetParams = ProductDetailSheetParams(source, topBarTitle, false, null, requestExpanded, onAddToCart)

    }

    val fragrance = DiffuserTypeResolver.toProductDetailData(sheet.model)
    // Back press runs the params' action when one is set and falls back to onDismiss when it is
    // null.
    val onBackPressed = sheetParams.action ?: onDismiss
    val onNavigateToFragrance = { openFragranceDetail(onSheetAction, sheet) }

    ProductDetailScreen(
        fragrance,
        sheetParams,
        Modifier,
        onBackPressed,
        sheetParams.action,
        onNavigateToFragrance,
        sheet.purchaseOption
    )

}

@Composable
private fun ForwardSheetResultContent(
    state: MutableState<FragranceControlSheetType>,
    onSheetAction: (FragranceControlSheetType) -> Unit
) {

    // Only a LearnAboutSubscription sheet installs a back handler here. For any other sheet type
    // this composes nothing.
    val sheet = getSheetType(state)
    val learnAbout = sheet as? FragranceControlSheetType.LearnAboutSubscription

    if (learnAbout != null) {

        val onBackPressed = { forwardSheetResult(onSheetAction, learnAbout) }
        BackPressHandler(onBackPressed)

    }

}

@OptIn(KoinInternalApi::class)
@Composable
private fun ShipNowSheetContent(
    sheet: FragranceControlSheetType.ShipNowSheet,
    onSheetAction: (FragranceControlSheetType) -> Unit
) {

    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    // resolveViewModel needs a store, so composing this outside a ViewModelStoreOwner fails
    // immediately rather than later.
    if (viewModelStoreOwner == null) {

        throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

    }

    val extras = defaultExtras(viewModelStoreOwner)
    val koinScope = currentKoinScope()
    // Scoped to the owner's store, so the same ShipNowViewModel instance survives recomposition
    // and is shared with anything resolving it from that store.
    val viewModel = resolveViewModel(
        ShipNowViewModel::class,
        viewModelStoreOwner.viewModelStore,
        null,
        extras,
        null,
        koinScope,
        null
    )

    // Restarts only when sheet.key changes, not on every recomposition.
    LaunchedEffect(sheet.key) { runShipNowEffect(viewModel, sheet) }

    val step = sheet.step
    // Five days ahead of the current time, recomputed on each recomposition. For example, 10:00 on
    // day 1 gives 10:00 on day 6.
    val time = LocalDateTime.now().plusDays(5L)

    val onScheduleSuccess = { showShipNowSuccess(onSheetAction, sheet) }
    val onClose = { showSheetExpanded(onSheetAction) }

    ShipNowScreen(step, time, onScheduleSuccess, onClose, viewModel)

}

@Composable
private fun SwapSheetContent(
    sheet: FragranceControlSheetType.ProductSheetType,
    onSheetAction: (FragranceControlSheetType) -> Unit
) {

    val product = sheet.product
    val onBackPressed = { openSheetFromMenu(onSheetAction) }
    val onClose = { openSheetWithProduct(onSheetAction, sheet) }
    val modifier = Modifier.smoothSlideDownToClose(onClose)

    SwapSubscriptionListScreen(
        product,
        onBackPressed,
        { selectedProduct, screen -> openSwapSheet(onSheetAction, sheet, selectedProduct, screen) },
        modifier,
        sheet.purchaseId
    )

}

@OptIn(KoinInternalApi::class)
@Composable
private fun UnsubscribeSheetContent(
    sheet: FragranceControlSheetType.BayConfigSelection,
    onSheetAction: (FragranceControlSheetType) -> Unit
) {

    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    if (viewModelStoreOwner == null) {

        throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

    }

    val extras = defaultExtras(viewModelStoreOwner)
    val koinScope = currentKoinScope()
    val viewModel = resolveViewModel(
        UnsubscribeOrderViewModel::class,
        viewModelStoreOwner.viewModelStore,
        null,
        extras,
        null,
        koinScope,
        null
    )

    // Restarts whenever the product, subscription or fragrance list changes, so the view model is
    // re-fed for each new selection.
    LaunchedEffect(sheet.productId, sheet.subscriptionId, sheet.fragrances) {

        runUnsubscribeEffect(sheet, viewModel)

    }

    val onNavigateToSuccess = { closeSheet(onSheetAction) }
    val onNavigateToCart = { hideSheet(onSheetAction) }
    val onBackPressed = { dismissSheetCollapsed(onSheetAction) }

    UnsubscribeConfirmFragrancesScreen(onNavigateToSuccess, onNavigateToCart, onBackPressed, true, viewModel)

}
