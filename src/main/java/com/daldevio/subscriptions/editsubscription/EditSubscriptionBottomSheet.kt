/*
 * Runs an edit-subscription bottom sheet as a small state machine whose current step lives in the
 * sheet type's state: Manage, Swap, Detail or Edit. The composable renders one screen per step.
 * Every forward or backward move hands the navigator a new EditSubscription sheet type carrying
 * the next state, so no step keeps its own back stack. Forward moves go Manage to Swap to Detail,
 * back moves undo one step, and Edit resolves a purchase id against the upcoming orders and then
 * replaces itself with Manage. Order item events, a finished swap and the detail's onShown post a
 * coordinator Dismiss, and the last two also close the sheet.
 */
package com.daldevio.subscriptions.editsubscription

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.subscriptions.editsubscription.EditSubscriptionFlow.Detail
import com.daldevio.subscriptions.editsubscription.EditSubscriptionFlow.Manage
import com.daldevio.subscriptions.editsubscription.EditSubscriptionFlow.Swap
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.orderitem.ManageOrderItemEvent
import com.daldevio.subscriptions.orderitem.ManageOrderItemScreen
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderAction
import com.daldevio.subscriptions.upcomingorders.UpcomingOrdersViewModel
import org.koin.compose.viewmodel.koinViewModel
import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.EditSubscriptionEvent
import com.daldevio.subscriptions.R
import unnamed.SubscriptionsBottomSheetType
import unnamed.toProductDetail

/**
 * Renders the sheet for the current state. The usual path runs from Manage (manage
 * item) to Swap (pick a replacement) to Detail (product detail).
 */
@Composable
fun EditSubscriptionBottomSheet(
    sheetType: SubscriptionsBottomSheetType.EditSubscription,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
    onEvent: ((EditSubscriptionEvent) -> Unit)?
) {
    // System back is intercepted only in Swap and Detail, where it steps back one state; in Manage
    // and Edit this handler is disabled, so back is handled outside this sheet.
    BackHandlerEffect(sheetType.state is Swap || sheetType.state is Detail) {
        onDismiss(bottomSheetNavigator, sheetType)
    }
    when (val state = sheetType.state) {
        is Manage -> ManageOrderItemScreen(
            onSwapFragrance = { openSwap(bottomSheetNavigator, sheetType) },
            onOrderEvent = { handleOrderItemEvent(coordinatorViewModel, it) },
            onViewQueue = { onProductSelected(onEvent, it) },
            onUnsubscribe = { confirmUnsubscribe(sheetType, onEvent) },
            purchaseData = state.purchase,
            purchaseOption = ProductPurchaseOption.SUBSCRIPTION,
            orderId = state.subscription.order.id
        )

        is Swap -> SwapSubscriptionListScreen(
            purchaseWithProduct = state.purchase,
            onProductSwapped = { onCloseSheet(coordinatorViewModel, bottomSheetNavigator) },
            onItemClicked = { data, event -> onSwapProductSelected(bottomSheetNavigator, sheetType, data, event) },
            modifier = Modifier.smoothSlideDownToClose(
                { onDismiss(bottomSheetNavigator, sheetType) },
            ),
            selectedId = state.timestamp
        )

        is Detail -> ProductDetailScreen(
            productDetail = state.product.toProductDetail(),
            config = ProductDetailSheetParams(
                source = ProductDetailViewState.Swap(state.purchase.purchase),
                text = stringResource(R.string.global_swap),
                false,
                onShown = { onSwapDismiss(coordinatorViewModel, bottomSheetNavigator) },
            ),
            onClose = { onDismiss(bottomSheetNavigator, sheetType) },
            onBack = { onDismiss(bottomSheetNavigator, sheetType) },
            option = ProductPurchaseOption.SWAP
        )
        // Opened with a purchase's subscription id (the tab's form): the purchase as the tab's upcoming orders hold it is managed.
        is EditSubscriptionFlow.Edit -> {
            // The upcoming orders are collected with lifecycle awareness, so the lookup below runs
            // again whenever that state emits.
            val orders by koinViewModel<UpcomingOrdersViewModel>().uiState.collectAsStateWithLifecycle()
            // Searches orders in list order and takes the first one holding a product whose
            // purchase id equals subscriptionId. For example, if id 42 sits in the second order,
            // the result is Manage(secondOrder, thatProduct). While the orders are empty or no id
            // matches, manage is null and this branch shows nothing.
            val manage = orders.orders.firstNotNullOfOrNull { order -> order.products.find { it.purchase.id == state.subscriptionId }?.let { Manage(order, it) } }
            // Keyed on the resolved value, so navigation fires once per distinct match. The copy
            // keeps the rest of sheetType and replaces only the state, after which this branch
            // leaves composition.
            LaunchedEffect(manage) { manage?.let { bottomSheetNavigator.onChangeBottomSheetType(BottomSheetType.Subscriptions(sheetType.copy(state = it))) } }
        }
    }
}

/**
 * Going back from Detail builds a Swap with a fresh timestamp, which the swap list receives as its
 * selectedId. From Manage or Edit the function returns without navigating.
 */
private fun onDismiss(bottomSheetNavigator: BottomSheetNavigator, sheetType: SubscriptionsBottomSheetType.EditSubscription) {
    // One sheet back: the detail returns to the swap list, the swap list to the manage sheet.
    val back = when (val state = sheetType.state) {
        is Detail -> Swap(state.subscription, state.purchase, System.currentTimeMillis())
        is Swap -> Manage(state.subscription, state.purchase)
        else -> return
    }
    // The new EditSubscription is built from the back state alone, unlike the Edit branch, which
    // copies sheetType.
    bottomSheetNavigator.onChangeBottomSheetType(BottomSheetType.Subscriptions(SubscriptionsBottomSheetType.EditSubscription(back)))
}

/**
 * Moves Manage to Swap with the same subscription and purchase, stamping the current time as the
 * timestamp that the swap list receives as selectedId.
 */
private fun openSwap(
    bottomSheetNavigator: BottomSheetNavigator,
    sheetType: SubscriptionsBottomSheetType.EditSubscription
) {
    // This is only called from the Manage branch. Any other state would throw
    // ClassCastException.
    val state = sheetType.state as Manage
    bottomSheetNavigator.onChangeBottomSheetType(
        BottomSheetType.Subscriptions(SubscriptionsBottomSheetType.EditSubscription(
            Swap(
                subscription = state.subscription,
                purchase = state.purchase,
                timestamp = System.currentTimeMillis()
            )
        ))
    )
}

/**
 * Closes the flow through the coordinator; the event's type and content are not inspected.
 */
private fun handleOrderItemEvent(
    coordinatorViewModel: CoordinatorViewModel,
    event: ManageOrderItemEvent
) {
    // Runs for every event.
    coordinatorViewModel.postCoordinatorEvent(CoordinatorAction.Dismiss)
}

/**
 * Forwards the queue item tapped on the manage screen to the caller; with a null onEvent the tap
 * does nothing.
 */
private fun onProductSelected(
    onEvent: ((EditSubscriptionEvent) -> Unit)?,
    it: ProductListInfoDto
) {
    onEvent?.invoke(EditSubscriptionEvent.ProductSelected(it))
}

/**
 * The unsubscribe action is chosen from the size of the whole subscription's product list, not
 * from the purchase alone.
 */
private fun confirmUnsubscribe(
    sheetType: SubscriptionsBottomSheetType.EditSubscription,
    onEvent: ((EditSubscriptionEvent) -> Unit)?
) {
    // This relies on the same guarantee as openSwap, since it is only reachable from the
    // Manage branch.
    val state = sheetType.state as Manage
    onEvent?.invoke(
        EditSubscriptionEvent.Unsubscribe(
            subscription = state.subscription,
            action = if (state.subscription.products.size == 1) {
                // A list of exactly one product gives CancelOrder with isDiveAndSaveEnabled set to
                // true; a size of 2 or more goes to the Unsubscribe branch with the same purchase.
                // A null onEvent drops either event.
                UnsubscribeOrderAction.CancelOrder(
                    subscription = state.purchase,
                    isDiveAndSaveEnabled = true
                )
            } else {
                UnsubscribeOrderAction.Unsubscribe(
                    subscription = state.purchase
                )
            }
        )
    )
}

/**
 * Called when the swap list reports a completed swap: the coordinator is notified first, then the
 * sheet is closed.
 */
private fun onCloseSheet(
    coordinatorViewModel: CoordinatorViewModel,
    bottomSheetNavigator: BottomSheetNavigator
) {
    coordinatorViewModel.postCoordinatorEvent(CoordinatorAction.Dismiss)
    bottomSheetNavigator.onCloseBottomSheet()
}

/**
 * Moves Swap to Detail for the tapped product, keeping the swap's subscription and purchase so
 * that backing out of the detail can rebuild the Swap state.
 */
fun onSwapProductSelected(
    bottomSheetNavigator: BottomSheetNavigator,
    sheetType: SubscriptionsBottomSheetType.EditSubscription,
    it: ShopifyProductData,
    event: DefaultScreenViewedEvent
) {
    // Callers must pass a Swap state, or the cast throws.
    val editSheetState = sheetType.state as Swap
    bottomSheetNavigator.onChangeBottomSheetType(
        BottomSheetType.Subscriptions(SubscriptionsBottomSheetType.EditSubscription(
            Detail(
                subscription = editSheetState.subscription,
                purchase = editSheetState.purchase,
                product = it
            )
        ))
    )
}

/**
 * Makes the same two calls as onCloseSheet, but is wired to the detail sheet's onShown callback.
 */
private fun onSwapDismiss(
    coordinatorViewModel: CoordinatorViewModel,
    bottomSheetNavigator: BottomSheetNavigator
) {
    coordinatorViewModel.postCoordinatorEvent(CoordinatorAction.Dismiss)
    bottomSheetNavigator.onCloseBottomSheet()
}
