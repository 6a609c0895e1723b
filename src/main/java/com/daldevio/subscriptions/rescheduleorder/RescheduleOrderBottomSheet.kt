package com.daldevio.subscriptions.rescheduleorder

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import java.time.LocalDate
import java.time.LocalDateTime
import org.koin.compose.viewmodel.koinViewModel
import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.RescheduleConfirmScreen
import unnamed.SubscriptionsBottomSheetType

@Composable
fun RescheduleOrderBottomSheet(
    sheetType: SubscriptionsBottomSheetType.RescheduleOrder,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel
) {

    val viewModel = koinViewModel<RescheduleOrderViewModel>()

    // Keyed on state, so initialize reruns each time the sheet returns to Start. Other
    // states skip it.
    LaunchedEffect(sheetType.state) {
        if (sheetType.state is RescheduleOrderFlow.Start) {
            // An order without a schedule starts from today, as the idle state does.
            viewModel.initialize(sheetType.subscriptionId, sheetType.addressId, sheetType.schedule ?: LocalDateTime.now())
        }
    }

    // Only the PickDate step (the date picker) intercepts system back, popping to the previous
    // sheet.
    BackHandlerEffect(enabled = sheetType.state is RescheduleOrderFlow.PickDate) {
        bottomSheetNavigator.onChangeBottomSheetType(BottomSheetType.Subscriptions(sheetType.copy(state = RescheduleOrderFlow.Start)))
    }

    fun goBack() {
        bottomSheetNavigator.onChangeBottomSheetType(BottomSheetType.Subscriptions(sheetType.copy(state = RescheduleOrderFlow.Start)))
    }

    fun showOptions() {
        // Changed rather than replaced, so goBack from the picker returns to the Start
        // options.
        bottomSheetNavigator.onChangeBottomSheetType(BottomSheetType.Subscriptions(sheetType.copy(state = RescheduleOrderFlow.PickDate)))
    }

    fun handleDateSelected(newShippingDate: LocalDate) {
        coordinatorViewModel.postCoordinatorEvent(CoordinatorAction.OrderSelected(sheetType.subscriptionId))
        // Replacing drops the current sheet, so back on the confirm screen dismisses instead of
        // reopening a picker.
        bottomSheetNavigator.onReplaceBottomSheetType(BottomSheetType.Subscriptions(sheetType.copy(state = RescheduleOrderFlow.Confirm(newShippingDate))))
    }

    when (sheetType.state) {
        is RescheduleOrderFlow.Confirm ->
            RescheduleConfirmScreen(
                newShippingDate = sheetType.state.date,
                onBackPressed = bottomSheetNavigator.onCloseBottomSheet,
                viewModel
            )

        RescheduleOrderFlow.PickDate -> RescheduleOrderPickDateScreen(
            onOrderShippingRescheduled = ::handleDateSelected,
            onBackClick = ::goBack,
            viewModel
        )

        RescheduleOrderFlow.Start -> RescheduleOrderOptionsScreen(
            onOrderShippingRescheduled = ::handleDateSelected,
            onSetCustomDate = ::showOptions,
            viewModel
        )
    }

}
