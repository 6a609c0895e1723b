package com.daldevio.subscriptions.editaddress

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource

import org.koin.compose.viewmodel.koinViewModel

import unnamed.BottomSheetNavigator
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.ScrollCommand
import com.daldevio.subscriptions.R.string as StringRes3

@Composable
fun EditAddressBottomSheet(
    sheetType: ScrollCommand.EditAddress,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {
    val viewModel: EditAddressViewModel = koinViewModel()
    // Resolved during composition because stringResource cannot be called from inside the
    // onSaveAddress callback.
    val confirmationMessage = stringResource(StringRes3.edit_address_confirmation)

    // Keyed on both ids, so the view model is reinitialized and its state reset only when the
    // sheet opens for a different order or address, not on every recomposition.
    LaunchedEffect(sheetType.orderId, sheetType.addressId) {
        viewModel.initialize(sheetType.orderId, sheetType.addressId)
    }

    EditAddressScreen(
        currentAddress = sheetType.address,
        onSaveAddress = {
            coordinatorViewModel.dispatch(
                CoordinatorAction.EditAddress(
                    sheetType.orderId,
                    sheetType.addressId
                )
            )
            bottomSheetNavigator.hide()
            coordinatorViewModel.submit(confirmationMessage)
        },
        editAddressViewModel = viewModel
    )
}
