package com.daldevio.subscriptions.editsubscription

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.subscriptions.editsubscription.AwayModeLocationSetupState.LoadedSheet
import com.daldevio.subscriptions.editsubscription.AwayModeLocationSetupState.LocationRangeState
import com.daldevio.subscriptions.editsubscription.AwayModeLocationSetupState.SwapSheet
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.orderitem.ManageOrderItemEvent
import com.daldevio.subscriptions.orderitem.ManageOrderItemScreen
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderAction
import unnamed.BackHandlerEffect
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.DiffuserTypeResolver
import unnamed.EditSubscriptionEvent
import com.daldevio.subscriptions.R.string as GlobalStrings
import unnamed.ScrollCommand

/**
 * Renders the sheet for the current state. The usual path runs from LocationRangeState (manage
 * item) to SwapSheet (pick a replacement) to LoadedSheet (product detail).
 */
@Composable
fun EditSubscriptionBottomSheet(
    sheetType: ScrollCommand.SheetState2,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
    onEvent: ((EditSubscriptionEvent) -> Unit)?
) {
    // Back is only intercepted on the swap and detail sheets, where it steps back one sheet. On
    // the first sheet, back falls through to whatever handler sits outside this sheet.
    BackHandlerEffect(sheetType.state !is LocationRangeState) {
        onDismiss(bottomSheetNavigator)
    }
    when (val state = sheetType.state) {
        is LocationRangeState -> ManageOrderItemScreen(
            onUpdate = { openSwap(bottomSheetNavigator, sheetType) },
            onEvent = { handleOrderItemEvent(coordinatorViewModel, it) },
            onSelected = { onProductSelected(onEvent, it) },
            onCancel = { confirmUnsubscribe(sheetType, onEvent) },
            order = state.purchase,
            purchaseOption = ProductPurchaseOption.SUBSCRIPTION,
            subscriptionId = state.subscription.id
        )

        is SwapSheet -> SwapSubscriptionListScreen(
            order = state.purchase,
            onEvent = { onCloseSheet(coordinatorViewModel, bottomSheetNavigator) },
            onSelected = { data, event -> onSwapProductSelected(bottomSheetNavigator, sheetType, data, event) },
            modifier = Modifier.smoothSlideDownToClose(
                bottomSheetNavigator::goBack,
            ),
            timeStampId = state.timestamp
        )

        is LoadedSheet -> ProductDetailScreen(
            diffuserType = DiffuserTypeResolver.resolve(state.product),
            params = ProductDetailSheetParams(
                purchaseOrProduct = ProductDetailViewState.Purchase(state.purchase.purchase),
                title = stringResource(GlobalStrings.global_swap),
                false,
                onBuy = { onSwapDismiss(coordinatorViewModel, bottomSheetNavigator) },
            ),
            onDismiss = { bottomSheetNavigator.goBack() },
            onBack = { bottomSheetNavigator.goBack() },
            purchaseOption = ProductPurchaseOption.SWAP
        )
    }
}

private fun onDismiss(bottomSheetNavigator: BottomSheetNavigator) {
    bottomSheetNavigator.goBack()
}

private fun openSwap(
    bottomSheetNavigator: BottomSheetNavigator,
    sheetType: ScrollCommand.SheetState2
) {
    // This is only called from the LocationRangeState branch. Any other state would throw
    // ClassCastException.
    val state = sheetType.state as LocationRangeState
    // Each opening stamps the current time, which reaches the swap list as timeStampId.
    bottomSheetNavigator.navigate(
        type = ScrollCommand.SheetState2(
            SwapSheet(
                subscription = state.subscription,
                purchase = state.purchase,
                timestamp = System.currentTimeMillis()
            )
        )
    )
}

private fun handleOrderItemEvent(
    coordinatorViewModel: CoordinatorViewModel,
    event: ManageOrderItemEvent
) {
    // The stored favorite is the negation of event.isFavorite.
    when (event) {
        is ManageOrderItemEvent.FavoriteChanged -> coordinatorViewModel.setFavorite(!event.isFavorite)
        else -> Unit
    }
    // Runs for every event, including the ones the when ignores.
    coordinatorViewModel.dispatch(CoordinatorAction.Dismiss)
}

private fun onProductSelected(
    onEvent: ((EditSubscriptionEvent) -> Unit)?,
    it: ProductListInfoDto
) {
    // With a null onEvent, the selection is dropped without notice.
    onEvent?.invoke(EditSubscriptionEvent.ProductSelected(it))
}

private fun confirmUnsubscribe(
    sheetType: ScrollCommand.SheetState2,
    onEvent: ((EditSubscriptionEvent) -> Unit)?
) {
    // This relies on the same guarantee as openSwap, since it is only reachable from the
    // LocationRangeState branch.
    val state = sheetType.state as LocationRangeState
    onEvent?.invoke(
        EditSubscriptionEvent.Unsubscribe(
            subscription = state.subscription,
            action = if (state.subscription.items().size == 1) {
                UnsubscribeOrderAction.CancelOrder(
                    order = state.purchase,
                    shouldStartHome = true
                )
            } else {
                UnsubscribeOrderAction.Unsubscribe(
                    order = state.purchase
                )
            }
        )
    )
}

private fun onCloseSheet(
    coordinatorViewModel: CoordinatorViewModel,
    bottomSheetNavigator: BottomSheetNavigator
) {
    // The coordinator is dismissed before the navigator closes the sheet stack.
    coordinatorViewModel.dispatch(CoordinatorAction.Dismiss)
    bottomSheetNavigator.close()
}

fun onSwapProductSelected(
    bottomSheetNavigator: BottomSheetNavigator,
    sheetType: ScrollCommand.SheetState2,
    it: ShopifyProductData,
    event: DefaultScreenViewedEvent
) {
    // Callers must pass a SwapSheet state, or the cast throws.
    val editSheetState = sheetType.state as SwapSheet
    bottomSheetNavigator.navigate(
        ScrollCommand.SheetState2(
            LoadedSheet(
                subscription = editSheetState.subscription,
                purchase = editSheetState.purchase,
                product = it
            )
        )
    )
}

private fun onSwapDismiss(
    coordinatorViewModel: CoordinatorViewModel,
    bottomSheetNavigator: BottomSheetNavigator
) {
    coordinatorViewModel.dispatch(CoordinatorAction.Dismiss)
    bottomSheetNavigator.close()
}
