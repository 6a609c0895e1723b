package com.daldevio.subscriptions.enterpromocode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import org.koin.compose.viewmodel.koinViewModel
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.ScrollCommand

@Composable
fun EnterPromoCodeBottomSheet(
    sheetType: ScrollCommand.SheetType,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {
    val viewModel: EnterPromoCodeViewModel = koinViewModel()
    // Re-initializes the view model only when one of these three values changes, not on every
    // recomposition.
    LaunchedEffect(sheetType.addressId, sheetType.promoCode, sheetType.discountCode) {
        viewModel.initialize(sheetType.addressId, sheetType.promoCode, sheetType.discountCode)
    }
    // Remembered so the same lambda instance is passed down until coordinatorViewModel or
    // sheetType changes.
    val onSubmit: () -> Unit = remember(coordinatorViewModel, sheetType) {
        {
            submitPromoCode(
                coordinatorViewModel,
                sheetType
            )
        }
    }
    enterPromoCodeScreen(
        onSubmit = onSubmit,
        onCancel = bottomSheetNavigator::dismiss,
        viewModel = viewModel,
        appliedPromoCode = sheetType.appliedPromoCode
    )
}

private fun submitPromoCode(
    coordinatorViewModel: CoordinatorViewModel,
    sheetType: ScrollCommand.SheetType
) {
    // Dispatches the address and promo code from sheetType; discountCode only feeds
    // initialization.
    coordinatorViewModel.dispatch(
        CoordinatorAction.ApplyPromoCode(
            addressId = sheetType.addressId,
            promoCode = sheetType.promoCode
        )
    )
}
