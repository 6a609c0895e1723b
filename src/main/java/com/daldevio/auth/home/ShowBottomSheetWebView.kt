/*
 * Shows the modal bottom sheet through its wrapper; must be called from a coroutine.
 */
package com.daldevio.auth.home

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal suspend fun showBottomSheetWebView(bottomSheetState: ModalBottomSheetStateWrapper) {
    bottomSheetState.show()
}
