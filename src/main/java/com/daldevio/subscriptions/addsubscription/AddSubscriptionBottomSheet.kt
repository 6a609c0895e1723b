package com.daldevio.subscriptions.addsubscription

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailSource
import com.daldevio.subscriptions.shoplist.addsubscription.AddSubscriptionListScreen

import unnamed.BackHandlerEffect
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.DiffuserTypeResolver
import unnamed.ScrollCommand
import com.daldevio.subscriptions.R.string as StringRes

@Composable
fun AddSubscriptionBottomSheet(
    sheetType: ScrollCommand.SheetType,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {
    val sheetState: AwayModeLocationSetupState =
        sheetType.state

    // Back steps one sheet down, while confirm posts Dismiss and then closes the whole sheet
    // stack.
    val dismissSheet = { bottomSheetNavigator.goBack() }
    val onConfirm = {
        coordinatorViewModel.postCoordinatorEvent(CoordinatorAction.Dismiss)
        bottomSheetNavigator.close()
    }
    // The list sheet does not intercept system back, but the product detail step pops back to the
    // list.
    BackHandlerEffect(enabled = sheetState !is AwayModeLocationSetupState.LoadedSheet) {
        dismissSheet()
    }
    when (sheetState) {
        is AwayModeLocationSetupState.LoadedSheet -> {
            // Tapping a product pushes a detail sheet that keeps the same data and adds the
            // product, so going back restores this list.
            AddSubscriptionListScreen(
                order = sheetState.data().order(),
                onConfirm,
                { product: ShopifyProductData ->
                    bottomSheetNavigator.open(
                        ScrollCommand.SheetType(
                            AwayModeLocationSetupState.LocationRangeState(
                                sheetState.data(),
                                product
                            )
                        )
                    )
                }, listId = sheetState.listId())
        }

        is AwayModeLocationSetupState.LocationRangeState -> {
            // Both back and close only pop this step. Adding the product confirms the same way as
            // the list does.
            ProductDetailScreen(
                state = DiffuserTypeResolver.resolve(sheetState.detail()),
                params = ProductDetailSheetParams(
                    productDetailSource = ProductDetailSource.SubscriptionOrder(
                        sheetState.data().order()
                    ),
                    ctaText = stringResource(StringRes.add_fragrance_subscribe_action),
                    false,
                    onAdded = onConfirm,
                ),
                onBackClick = { bottomSheetNavigator.goBack() },
                onCloseClick = { bottomSheetNavigator.goBack() },
                purchaseOptions = ProductPurchaseOption.SUBSCRIPTION,
            )
        }
    }
}
