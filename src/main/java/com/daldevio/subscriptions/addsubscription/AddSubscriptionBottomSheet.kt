/*
 * Shows the add-subscription bottom sheet as a two-step flow: a list of products to add, then a
 * detail screen for one chosen product. The current step comes from the sheet type's state. Steps
 * change by handing the navigator a new sheet type, not by local state, so each step change
 * recomposes with a fresh state. Confirming posts a dismiss event to the coordinator and then
 * closes the sheet.
 */
package com.daldevio.subscriptions.addsubscription

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.shoplist.addsubscription.AddSubscriptionListScreen

import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.SubscriptionsBottomSheetType
import unnamed.toProductDetail
import com.daldevio.subscriptions.R

@Composable
fun AddSubscriptionBottomSheet(
    sheetType: SubscriptionsBottomSheetType.AddSubscription,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {
    val sheetState: AddSubscriptionFlow =
        sheetType.state

    // Only the detail step goes back, by rebuilding the sheet from the start state kept in list;
    // on Start this does nothing.
    val dismissSheet = {
        if (sheetState is AddSubscriptionFlow.ProductDetail) bottomSheetNavigator.onChangeBottomSheetType(
            BottomSheetType.Subscriptions(SubscriptionsBottomSheetType.AddSubscription(sheetState.list))
        )
    }
    val onConfirm = {
        coordinatorViewModel.postCoordinatorEvent(CoordinatorAction.Dismiss)
        bottomSheetNavigator.onCloseBottomSheet()
    }
    // Back is intercepted only past the Start step; on Start, system back is left to the sheet's
    // default handling.
    BackHandlerEffect(enabled = sheetState !is AddSubscriptionFlow.Start) {
        dismissSheet()
    }
    when (sheetState) {
        is AddSubscriptionFlow.Start -> {
            // Picking a product swaps in a detail step that wraps this Start state, so going back
            // can restore the same list.
            AddSubscriptionListScreen(
                order = sheetState.order,
                onConfirm,
                { product: ShopifyProductData ->
                    bottomSheetNavigator.onChangeBottomSheetType(
                        BottomSheetType.Subscriptions(
                            SubscriptionsBottomSheetType.AddSubscription(
                                AddSubscriptionFlow.ProductDetail(
                                    sheetState,
                                    product
                                )
                            )
                        )
                    )
                }, itemId = sheetState.searchSessionId)
        }

        is AddSubscriptionFlow.ProductDetail -> {
            // When the detail screen calls onShown, onConfirm runs and the whole sheet is
            // dismissed; back and close both return to the list step.
            ProductDetailScreen(
                productDetail = sheetState.product.toProductDetail(),
                config = ProductDetailSheetParams(
                    source = ProductDetailViewState.ProductDetailSource(
                        sheetState.list.order
                    ),
                    text = stringResource(R.string.add_fragrance_subscribe_action),
                    false,
                    onShown = onConfirm,
                ),
                onBack = { dismissSheet() },
                onClose = { dismissSheet() },
                option = ProductPurchaseOption.SUBSCRIPTION,
            )
        }
    }
}
