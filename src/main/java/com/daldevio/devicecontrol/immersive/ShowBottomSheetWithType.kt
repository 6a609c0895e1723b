package com.daldevio.devicecontrol.immersive

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType

/**
 * Show the bottom sheet switching to the correct sheet.
 * @param sheetType The type of sheet to show
 */
internal suspend inline fun showBottomSheetWithType(
    sheetType: FragranceControlSheetType,
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<FragranceControlSheetType>,
) {
    // Swap bottom sheet type to proper sheet
    currentBottomSheetType.value = sheetType

    // Show current bottom sheet
    bottomSheetState.show()
}
