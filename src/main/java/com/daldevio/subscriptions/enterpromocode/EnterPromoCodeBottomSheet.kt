/*
 * Shows the promo-code screen inside a bottom sheet and connects it to the view model, the
 * coordinator and the navigator. The view model comes from Koin and is initialized from the
 * sheet's subscription, address and discount code. When the screen reports an updated code, an
 * ApplyPromoCode action is posted to the coordinator. Closing the sheet goes through the
 * navigator.
 */
package com.daldevio.subscriptions.enterpromocode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import org.koin.compose.viewmodel.koinViewModel
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.SubscriptionsBottomSheetType

@Composable
fun EnterPromoCodeBottomSheet(
    sheetType: SubscriptionsBottomSheetType.DiscountCode,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {
    val viewModel: EnterPromoCodeViewModel = koinViewModel()
    // Keyed on the three sheet values, so initialize runs again only when one of them changes, not
    // on every recomposition.
    LaunchedEffect(sheetType.subscriptionId, sheetType.addressId, sheetType.discountCode) {
        viewModel.initialize(sheetType.subscriptionId, sheetType.addressId, sheetType.discountCode)
    }
    // Remembered per coordinator and sheetType, so the screen receives the same callback instance
    // across recompositions.
    val onSubmit: () -> Unit = remember(coordinatorViewModel, sheetType) {
        {
            submitPromoCode(
                coordinatorViewModel,
                sheetType
            )
        }
    }
    EnterPromoCodeScreen(
        onPromoCodeUpdated = onSubmit,
        onDoneClick = bottomSheetNavigator.onCloseBottomSheet,
        viewModel = viewModel,
        initialPromoCode = sheetType.initialPromoCode,
    )
}

private fun submitPromoCode(
    coordinatorViewModel: CoordinatorViewModel,
    sheetType: SubscriptionsBottomSheetType.DiscountCode
) {
    // The posted code is read from the sheet's discountCode, not from the screen, and is null when
    // the sheet has no discount code.
    coordinatorViewModel.postCoordinatorEvent(
        CoordinatorAction.ApplyPromoCode(
            addressId = sheetType.addressId,
            promoCode = sheetType.discountCode?.code
        )
    )
}
