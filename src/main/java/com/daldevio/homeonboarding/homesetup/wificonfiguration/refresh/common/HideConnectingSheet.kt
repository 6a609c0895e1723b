/*
 * Hides the bottom sheet held by the given state wrapper and must be called from a coroutine.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.refresh.common

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

/**
 * Hides the connecting to wifi sheet.
 **/
internal suspend fun hideConnectingSheet(
    bottomSheetState: ModalBottomSheetStateWrapper
) {
    bottomSheetState.hide()
}
