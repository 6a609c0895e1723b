/*
 * Opens a modal bottom sheet for a chosen sheet type by recording the type in shared state.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

private fun showBottomSheetAction(
    sheetType: CarDiffuserSettingsBottomSheetType,
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<CarDiffuserSettingsBottomSheetType>,
) {
    // The type is stored before show() is called, so the state already holds the new type when the
    // sheet opens.
    currentBottomSheetType.value = sheetType
    bottomSheetState.show()
}
