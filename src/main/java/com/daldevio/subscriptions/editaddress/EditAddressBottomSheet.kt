/*
 * Shows the edit-shipping-address sheet. It gets an EditAddressViewModel from Koin, re-initializes
 * it whenever the sheet's order or address id changes, and passes it to EditAddressScreen along
 * with the current address. When the screen reports a successful update, it posts an EditAddress
 * coordinator event with the same ids, closes the sheet, and shows a short confirmation snackbar.
 */
package com.daldevio.subscriptions.editaddress

import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource

import org.koin.compose.viewmodel.koinViewModel

import unnamed.BottomSheetNavigator
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.SubscriptionsBottomSheetType
import com.daldevio.subscriptions.R

@Composable
fun EditAddressBottomSheet(
    sheetType: SubscriptionsBottomSheetType.EditShippingAddress,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {
    val viewModel: EditAddressViewModel = koinViewModel()
    // Resolved during composition because stringResource cannot be called from inside the
    // onAddressUpdated callback.
    val confirmationMessage = stringResource(R.string.edit_address_confirmation)

    // Keyed on both ids, so reopening the sheet for another address resets the ViewModel's ids and
    // state, while recompositions with the same ids skip it.
    LaunchedEffect(sheetType.orderId, sheetType.addressId) {
        viewModel.initialize(sheetType.orderId, sheetType.addressId)
    }

    EditAddressScreen(
        currentAddress = sheetType.address,
        onAddressUpdated = {
            coordinatorViewModel.postCoordinatorEvent(
                CoordinatorAction.EditAddress(
                    sheetType.orderId,
                    sheetType.addressId
                )
            )
            bottomSheetNavigator.onCloseBottomSheet()
            coordinatorViewModel.showSnackbar(confirmationMessage, SnackbarDuration.Short)
        },
        viewModel = viewModel
    )
}
