/*
 * Suspending wrapper that hides the given modal bottom sheet, so it must be called from a
 * coroutine.
 */
package com.daldevio.android.diffuserlist

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

class HideBottomSheetAction(
    private val bottomSheetState: ModalBottomSheetStateWrapper
) {
    suspend fun run() {
        bottomSheetState.hide()
    }
}
