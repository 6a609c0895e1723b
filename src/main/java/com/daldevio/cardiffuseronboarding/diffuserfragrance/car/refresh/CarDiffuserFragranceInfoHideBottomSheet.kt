/*
 * Closes the car fragrance setup bottom sheet, unless the help sheet is showing and the caller did
 * not force the close.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.compose.runtime.MutableState

import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets.CarFragranceSetupSheetType
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal suspend fun hideBottomSheet(
    forceHide: Boolean,
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<CarFragranceSetupSheetType>,
) {
    // The help sheet goes back to the unknown-fragrance sheet instead of closing
    if (currentBottomSheetType.value == CarFragranceSetupSheetType.UNKNOWN_FRAGRANCE_HELP && !forceHide) {
        // Changing the type keeps the sheet open and only swaps its content, so hide() is skipped.
        currentBottomSheetType.value = CarFragranceSetupSheetType.UNKNOWN_FRAGRANCE
        return
    }

    // Reached for any other sheet type, or for the help sheet when forceHide is true.
    bottomSheetState.hide()
}
