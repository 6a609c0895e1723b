/*
 * Shows the payment-info edit bottom sheet, using the sheet type's email as its title. It gets the
 * view model from Koin and starts it with the order and address ids. It then gives the screen a
 * callback that closes the sheet and shows a short confirmation snackbar.
 */
package com.daldevio.subscriptions.editpaymentinfo

import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import org.koin.compose.viewmodel.koinViewModel
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorViewModel
import unnamed.R
import unnamed.SubscriptionsBottomSheetType

@Composable
fun EditPaymentBottomSheet(
    sheetType: SubscriptionsBottomSheetType.EditEmail,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {
    val viewModel = koinViewModel<EditPaymentInfoViewModel>()
    // Resolved during composition because stringResource is composable and cannot be called from
    // inside the callback.
    val confirmationString = stringResource(R.string.edit_payment_send_email_confirmation_message)
    // Keyed on both ids, so initialize runs again only when either id changes, not on every
    // recomposition.
    LaunchedEffect(sheetType.orderId, sheetType.addressId) {
        viewModel.initialize(sheetType.orderId, sheetType.addressId)
    }
    val title = sheetType.email
    // Keyed on the navigator, coordinator and resolved text, so the screen receives the same
    // lambda across recompositions; a new one is built only when a key changes, such as a locale
    // change yielding different text.
    val dismissAndShowConfirmationSnack =
        remember(bottomSheetNavigator, coordinatorViewModel, confirmationString) {
            {
                bottomSheetNavigator.onCloseBottomSheet()
                coordinatorViewModel.showSnackbar(confirmationString, SnackbarDuration.Short)
            }
        }
    EditPaymentInfoScreen(
        title,
        dismissAndShowConfirmationSnack,
        viewModel
    )
}
