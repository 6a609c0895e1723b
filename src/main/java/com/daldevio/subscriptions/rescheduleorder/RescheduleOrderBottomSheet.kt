package com.daldevio.subscriptions.rescheduleorder

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import java.time.LocalDate
import org.koin.compose.viewmodel.koinViewModel
import unnamed.BackHandlerEffect
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.RescheduleConfirmScreen
import unnamed.ScrollCommand

@Composable
fun RescheduleOrderBottomSheet(
    sheetType: ScrollCommand.Sheet,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {

    val viewModel = koinViewModel<RescheduleOrderViewModel>()

    // Keyed on state, so initialize reruns each time the sheet returns to LoadedSheet. Other
    // states skip it.
    LaunchedEffect(sheetType.state) {
        if (sheetType.state is AwayModeLocationSetupState.LoadedSheet) {
            viewModel.initialize(sheetType.orderId, sheetType.subscriptionId, sheetType.productId)
        }
    }

    // Only the Options state (the date picker) intercepts system back, popping to the previous
    // sheet.
    BackHandlerEffect(enabled = sheetType.state is AwayModeLocationSetupState.Options) {
        bottomSheetNavigator.goBack()
    }

    fun goBack() {
        bottomSheetNavigator.goBack()
    }

    fun showOptions() {
        // Pushed rather than replaced, so goBack from the picker returns to the LoadedSheet
        // options.
        bottomSheetNavigator.navigateTo(sheetType.copy(state = AwayModeLocationSetupState.Options))
    }

    fun handleDateSelected(newShippingDate: LocalDate) {
        coordinatorViewModel.dispatch(CoordinatorAction.OrderSelected(sheetType.orderId))
        // replaceWith drops the current sheet, so back on the confirm screen dismisses instead of
        // reopening a picker.
        bottomSheetNavigator.replaceWith(sheetType.copy(state = AwayModeLocationSetupState.LocationRangeState(newShippingDate)))
    }

    when (sheetType.state) {
        is AwayModeLocationSetupState.LocationRangeState ->
            RescheduleConfirmScreen(
                newShippingDate = sheetType.state.date,
                onBackPressed = bottomSheetNavigator::dismiss,
                viewModel
            )

        AwayModeLocationSetupState.Options -> RescheduleOrderPickDateScreen(
            onDateSelected = ::handleDateSelected,
            onBackPressed = ::goBack,
            viewModel
        )

        AwayModeLocationSetupState.LoadedSheet -> RescheduleOrderOptionsScreen(
            onDateSelected = ::handleDateSelected,
            onCustomDateSelected = ::showOptions,
            viewModel
        )
    }

}
