package com.daldevio.subscriptions.subscriptionfrequency

import androidx.compose.runtime.Composable
import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.SubscriptionsBottomSheetType

/**
 * Container for all sheets in the Edit Shipping Frequency flow.
 * Renders the composable for the step carried by [sheetType].
 */
@Composable
fun EditShippingFrequencyBottomSheet(
    sheetType: SubscriptionsBottomSheetType.EditShippingFrequency,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
) {
    // Only the guide step sits on top of another sheet, so it has depth 1 and the edit step, as
    // the root, has depth 0.
    val sheetDepth = if (sheetType.step == EditShippingFrequencyFlowStep.FREQUENCY_GUIDE) 1 else 0

    // Active only on the guide, so system back returns to the edit sheet there; on the edit step
    // the handler stays off.
    BackHandlerEffect(enabled = sheetDepth > 0) {
        dismissSheet(bottomSheetNavigator, sheetType)
    }

    when (sheetType.step) {
        EditShippingFrequencyFlowStep.EDIT_FREQUENCY -> {
            EditShippingFrequencyScreen(
                orderId = sheetType.orderId,
                currentFrequency = sheetType.frequency,
                onFrequencySaved = { save -> saveFrequency(coordinatorViewModel, sheetType, bottomSheetNavigator, save) },
                onFrequencyHelpClick = { openFrequencyGuide(bottomSheetNavigator, sheetType) },
            )
        }
        EditShippingFrequencyFlowStep.FREQUENCY_GUIDE -> {
            BackHandlerEffect { dismissSheet(bottomSheetNavigator, sheetType) }
        }
    }
}

/**
 * Navigates back within the Edit Shipping Frequency flow.
 */
private fun dismissSheet(bottomSheetNavigator: BottomSheetNavigator, sheetType: SubscriptionsBottomSheetType.EditShippingFrequency) {
    bottomSheetNavigator.onChangeBottomSheetType(
        BottomSheetType.Subscriptions(sheetType.copy(step = EditShippingFrequencyFlowStep.EDIT_FREQUENCY))
    )
}

/**
 * Dispatches a save for the order when [save] is true, then dismisses the bottom sheet.
 */
private fun saveFrequency(
    coordinatorViewModel: CoordinatorViewModel,
    sheetType: SubscriptionsBottomSheetType.EditShippingFrequency,
    bottomSheetNavigator: BottomSheetNavigator,
    save: Boolean,
) {
    if (save) {
        coordinatorViewModel.postCoordinatorEvent(CoordinatorAction.SaveFrequency(orderId = sheetType.orderId))
    }
    // Runs whether or not save is true, so cancelling also closes the sheet.
    bottomSheetNavigator.onCloseBottomSheet()
}

/**
 * Navigates to the frequency guide preserving the original parameters.
 */
private fun openFrequencyGuide(
    bottomSheetNavigator: BottomSheetNavigator,
    sheetType: SubscriptionsBottomSheetType.EditShippingFrequency,
) {
    // copy keeps orderId and frequency, so going back from the guide shows the same order.
    bottomSheetNavigator.onChangeBottomSheetType(
        BottomSheetType.Subscriptions(sheetType.copy(step = EditShippingFrequencyFlowStep.FREQUENCY_GUIDE))
    )
}
