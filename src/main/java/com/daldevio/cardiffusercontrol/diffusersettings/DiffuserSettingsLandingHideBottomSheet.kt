/*
 * Hides the given modal bottom sheet through the wrapper's hide, so callers must be in a
 * coroutine.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

suspend fun hideBottomSheet(bottomSheetState: ModalBottomSheetStateWrapper) {
    bottomSheetState.hide()
}
