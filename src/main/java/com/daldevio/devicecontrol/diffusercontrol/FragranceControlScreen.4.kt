package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.format
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.PurchaseType
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.devicecontrol.cart.CartBottomSheet
import com.daldevio.devicecontrol.orderhistory.OrderHistoryScreen
import com.daldevio.subscriptions.orderitem.ManageOrderItemScreen
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.shipnow.ShipNowScreen
import com.daldevio.subscriptions.shipnow.ShipNowViewModel
import com.daldevio.subscriptions.unsubscribe.UnsubscribeConfirmFragrancesScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import java.time.LocalDateTime
import org.koin.compose.viewmodel.koinViewModel
import unnamed.CollectionFactory
import unnamed.DiffuserBayFragrance
import unnamed.DiffuserStatusStringRes
import unnamed.DiffuserTypeResolver
import unnamed.EmptyLists
import unnamed.GlobalStrings
import unnamed.SubscriptionInfoSheet

@Composable
private fun OrderHistorySection(
    onBack: () -> Unit,
    showBottomNavState: MutableState<Boolean>
) {
    // onBack is passed both as onBackForward and as lambda, so both paths leave the same way.
    OrderHistoryScreen(
        onBackForward = onBack,
        isFromControl = true,
        showBottomNav = { setBooleanStateUnit(showBottomNavState, it) },
        lambda = onBack
    )
}

@Composable
private fun CartSheetContent(
    cart: FragranceControlSheetType.Cart,
    onEvent: (FragranceControlSheetType) -> Unit,
    onDismiss: () -> Unit,
    selectedBayFragrances: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
    selectedBayType: State<DiffuserBayType>
) {

    CartBottomSheet(
        openFragranceInFragranceDetailPage = getBayFragrances(selectedBayFragrances)[getSelectedBay(selectedBayType)]?.fragrance?.name.orEmpty(),
        recommendedFragrances = cart.recommendedFragrances,
        product = cart.product,
        option = cart.option,
        handleEvent = { emitDiffusingSheet(onEvent) },
        handleRecommendedFragranceData = { recommendedFragrances, recommendedFragrance ->
            emitRecommendedFragranceSheet(onEvent, recommendedFragrances, recommendedFragrance)
        },
        onSheetDismiss = onDismiss,
        swipeDismissLabel = cart.footer,
        diffuserType = DiffuserType.HOME
    )
}

@Composable
private fun ProductDetailSheetContent(
    onEvent: (FragranceControlSheetType) -> Unit,
    productDetail: FragranceControlSheetType.ProductDetail,
    onDismiss: () -> Unit
) {
    // Keyed on onEvent, so the back lambda stays the same instance across recompositions until
    // onEvent changes.
    val onBack = remember(onEvent) {
        { emitOscillationSheet(onEvent) }
    }

    // The swap view needs both the SWAP option and a swap source. A SWAP without a source falls
    // through to the add-to-cart or upcoming-order branches below.
    val sheetParams = if (productDetail.option == ProductPurchaseOption.SWAP && productDetail.swapSource != null) {
        ProductDetailSheetParams(
            viewState = ProductDetailViewState.Swap(productDetail.swapSource),
            primaryActionLabel = stringResource(GlobalStrings.global_swap),
            allowPurchase = false,
            onBackPressed = onBack,
            secondaryAction = productDetail.purchaseSelection?.let {
                {
                    emitPurchaseSheet(onEvent, productDetail, it)
                }
            }
        )
    } else if (productDetail.purchaseSelection == null) {
        ProductDetailSheetParams(
            viewState = ProductDetailViewState.AddToCart(true),
            primaryActionLabel = stringResource(DiffuserStatusStringRes.add_to_cart),
            allowPurchase = true,
            onPurchase = { product, option ->
                emitBuyOptionSheet(onEvent, productDetail, product, option)
            },
            onBackPressed = onBack
        )
    } else {
        // Here purchaseSelection is non-null, so its next order date is formatted into the "add to
        // upcoming order" label.
        val dateString = format(
            productDetail.purchaseSelection.nextOrderDate,
            LocalContext.current,
            true
        )
        ProductDetailSheetParams(
            viewState = ProductDetailViewState.ProductDetailSource(productDetail.purchaseSelection.orderId),
            primaryActionLabel = stringResource(DiffuserStatusStringRes.add_to_upcoming_order, dateString),
            allowPurchase = true,
            onBackPressed = onBack
        )
    }

    // When a secondary action exists (swap with a purchase selection), dismissing the sheet runs
    // it instead of the plain dismiss.
    ProductDetailScreen(
        product = DiffuserTypeResolver.toProductDetail(productDetail.productData),
        params = sheetParams,
        onDismiss = sheetParams.secondaryAction ?: onDismiss,
        onSecondaryAction = sheetParams.secondaryAction,
        purchaseOption = productDetail.option,
        onSubscribeNowNavigate = {
            emitRecommendedSheet(onEvent, productDetail)
        }
    )
}

/**
 * Draws nothing unless the current sheet is LearnAboutSubscription.
 */
@Composable
private fun RecommendedSheetContent(
    currentModePage: MutableState<FragranceControlSheetType>,
    onEvent: (FragranceControlSheetType) -> Unit
) {

    (getCurrentSheet(currentModePage) as? FragranceControlSheetType.LearnAboutSubscription)?.let { sheet ->
        SubscriptionInfoSheet.Content { emitGroupSheet(onEvent, sheet) }
    }
}

@Composable
private fun ShipNowSheetContent(
    shipNow: FragranceControlSheetType.ShipNowSheet,
    onEvent: (FragranceControlSheetType) -> Unit
) {
    val viewModel: ShipNowViewModel = koinViewModel()

    // Runs once per effectKey, not on every recomposition. A new key cancels the running effect
    // and starts it again.
    LaunchedEffect(shipNow.effectKey) {
        viewModel.shipNowEffect(shipNow)
    }

    ShipNowScreen(
        step = shipNow.step,
        estimatedShippingDate = LocalDateTime.now().plusDays(5),
        onNext = { emitShipNowSheet(onEvent, shipNow) },
        onClose = { emitDiffusingSheetOff(onEvent) },
        viewModel = viewModel
    )
}

@Composable
private fun ManageOrderItemSheetContent(
    sheetBayDetails: FragranceControlSheetType.SheetBayDetails,
    onEvent: (FragranceControlSheetType) -> Unit
) {
    // ONE_TIME unless the product's purchase type is SUBSCRIPTION and it yields at least one
    // subscription product. A subscription with an empty product list still counts as ONE_TIME.
    val purchaseOption = if (
        (if (sheetBayDetails.product.purchase.type == PurchaseType.SUBSCRIPTION) {
            CollectionFactory.subscriptionProducts(sheetBayDetails.product)
        } else {
            EmptyLists.empty()
        }).isEmpty()
    ) {
        ProductPurchaseOption.ONE_TIME
    } else {
        ProductPurchaseOption.SUBSCRIPTION
    }
    val product = sheetBayDetails.product
    // onProductListClick is non-null exactly when isOneTimeSubscription is false. Both come from
    // the same flag and option check, so they always agree.
    ManageOrderItemScreen(
        onPurchaseClick = {
            emitPurchaseSheetFromUnit(onEvent, sheetBayDetails)
        },
        onProductListClick = if (FeatureFlags.Remote.isNativeSubsEnabled() && purchaseOption != ProductPurchaseOption.ONE_TIME) {
            { emitProductListSheet(onEvent, it) }
        } else {
            // Null leaves the screen without a product-list action for one-time items or when
            // native subscriptions are off.
            null
        },
        onSubscriptionPlanUpdated = {
            emitSubscriptionSheet(onEvent, sheetBayDetails)
        },
        onPurchaseDiffuseOn = {
            emitDiffusingSheetTrue(onEvent)
        },
        product = product,
        purchaseOption = purchaseOption,
        bayTitle = sheetBayDetails.bay.title,
        isOneTimeSubscription = !FeatureFlags.Remote.isNativeSubsEnabled() || purchaseOption == ProductPurchaseOption.ONE_TIME
    )
}

@Composable
private fun UnsubscribeSheetContent(
    bayConfigSelection: FragranceControlSheetType.BayConfigSelection,
    onEvent: (FragranceControlSheetType) -> Unit
) {
    val viewModel: UnsubscribeOrderViewModel = koinViewModel()

    // Restarts the effect when either key or the fragrance list changes.
    LaunchedEffect(bayConfigSelection.firstKey, bayConfigSelection.secondKey, bayConfigSelection.fragrances) {
        viewModel.unsubscribeEffect(bayConfigSelection)
    }

    UnsubscribeConfirmFragrancesScreen(
        onPrimaryAction = { emitTypeTSheet(onEvent) },
        onSwipeDismiss = { emitDiffusingSheetFalse(onEvent) },
        onBack = { emitDiffusingSheetFalseAlt(onEvent) },
        showSetupOption = true,
        viewModel = viewModel
    )
}
