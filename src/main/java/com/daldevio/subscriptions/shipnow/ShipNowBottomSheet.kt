/*
 * Hosts the Ship Now bottom sheet: it gets a view model from Koin, initializes it for the sheet's
 * order and renders the screen for the current flow step. The estimated delivery date is computed
 * from the current time and kept until the order id changes. Placing the order notifies the
 * coordinator and then reopens the same sheet at its success step, while closing dismisses the
 * sheet.
 */
package com.daldevio.subscriptions.shipnow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.daldevio.datasources.entity.subscriptions.Order
import org.koin.compose.viewmodel.koinViewModel
import java.time.LocalDateTime
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.SheetType

@Composable
fun ShipNowBottomSheet(
    sheetType: SheetType.ShipNow,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {
    val viewModel = koinViewModel<ShipNowViewModel>()
    // Keyed on orderId, so recompositions reuse the same date and only a different order
    // recomputes it from a fresh now().
    val maxAvailableDate = remember(sheetType.orderId) {
        Order.calculateDeliveryDate(LocalDateTime.now())
    }

    // Runs initialize once per orderId and restarts only when the id changes, not on every
    // recomposition.
    LaunchedEffect(sheetType.orderId) {
        viewModel.initialize(sheetType.orderId)
    }

    // onOrderPlaced dispatches first, then copies the sheet type so the same orderId moves to
    // SUCCESS.
    ShipNowScreen(
        flowStep = sheetType.step,
        estimatedDeliveryDate = maxAvailableDate,
        onOrderPlaced = {
            coordinatorViewModel.dispatch(CoordinatorAction.ShipNow(orderId = sheetType.orderId))
            bottomSheetNavigator.navigateTo(sheetType.copy(step = ShipNowFlowStep.SUCCESS))
        },
        onCloseClick = { bottomSheetNavigator.dismiss() },
        viewModel = viewModel
    )
}
