package com.daldevio.subscriptions.subscriptionfrequency

import androidx.compose.runtime.Composable
import unnamed.BackHandlerEffect
import unnamed.BackNavigationEffect
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.ScrollCommand

/**
 * Container for all sheets in the Edit Shipping Frequency flow.
 * Renders the composable for the step carried by [sheetType].
 */
@Composable
fun EditShippingFrequencyBottomSheet(
    sheetType: ScrollCommand.SheetType,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
) {
    // Only the guide step sits on top of another sheet, so it has depth 1 and the edit step, as
    // the root, has depth 0.
    val sheetDepth = if (sheetType.step == EditShippingFrequencyFlowStep.FREQUENCY_GUIDE) 1 else 0

    // Active only on the guide, so system back returns to the edit sheet there; on the edit step
    // the handler stays off.
    BackHandlerEffect(active = sheetDepth > 0) {
        dismissSheet(bottomSheetNavigator)
    }

    when (sheetType.step) {
        EditShippingFrequencyFlowStep.EDIT_FREQUENCY -> {
            EditShippingFrequencyScreen(
                orderId = sheetType.orderId,
                frequency = sheetType.frequency,
                onDismiss = { save -> saveFrequency(coordinatorViewModel, sheetType, bottomSheetNavigator, save) },
                onFrequencyGuideClick = { openFrequencyGuide(bottomSheetNavigator, sheetType) },
            )
        }
        EditShippingFrequencyFlowStep.FREQUENCY_GUIDE -> {
            BackNavigationEffect(bottomSheetNavigator::goBack)
        }
    }
}

/**
 * Navigates back within the Edit Shipping Frequency flow.
 */
private fun dismissSheet(bottomSheetNavigator: BottomSheetNavigator) {
    bottomSheetNavigator.goBack()
}

/**
 * Dispatches a save for the order when [save] is true, then dismisses the bottom sheet.
 */
private fun saveFrequency(
    coordinatorViewModel: CoordinatorViewModel,
    sheetType: ScrollCommand.SheetType,
    bottomSheetNavigator: BottomSheetNavigator,
    save: Boolean,
) {
    if (save) {
        coordinatorViewModel.dispatch(CoordinatorAction.SaveFrequency(orderId = sheetType.orderId))
    }
    // Runs whether or not save is true, so cancelling also closes the sheet.
    bottomSheetNavigator.dismiss()
}

/**
 * Navigates to the frequency guide preserving the original parameters.
 */
private fun openFrequencyGuide(
    bottomSheetNavigator: BottomSheetNavigator,
    sheetType: ScrollCommand.SheetType,
) {
    // copy keeps orderId and frequency, so going back from the guide shows the same order.
    bottomSheetNavigator.navigateTo(
        sheetType.copy(step = EditShippingFrequencyFlowStep.FREQUENCY_GUIDE)
    )
}
