/*
 * Hides the result bottom sheet, then clears its type, so the type is reset only after hide()
 * returns.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal suspend fun hideBottomSheet(
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>,
) {
    bottomSheetState.hide()
    currentBottomSheetType.value = null
}
