/*
 * Closes the given modal bottom sheet by calling its wrapper's hide.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

fun hideBottomSheet(bottomSheetState: ModalBottomSheetStateWrapper) {
    bottomSheetState.hide()
}
