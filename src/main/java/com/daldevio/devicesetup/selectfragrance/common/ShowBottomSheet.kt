package com.daldevio.devicesetup.selectfragrance.common

import androidx.compose.runtime.MutableState

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

/**
 * Opens the scan sheet after stopping animations.
 */
suspend fun showBottomSheet(
    stopAnimations: () -> Unit,
    bottomSheetState: ModalBottomSheetStateWrapper,
    showScanFragrance: MutableState<Boolean>
) {
    stopAnimations()
    bottomSheetState.show()
    // Set only after show returns, so an interrupted show leaves the flag false.
    showScanFragrance.value = true
}
