package com.daldevio.devicesetup.selectfragrance.common

import androidx.compose.runtime.MutableState

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

/**
 * Closes the scan sheet, clearing the scan flag and restarting vial animations before hide
 * suspends until the sheet closes.
 */
suspend fun hideBottomSheet(
    startFragranceVialAnimations: () -> Unit,
    bottomSheetState: ModalBottomSheetStateWrapper,
    showScanFragrance: MutableState<Boolean>
) {
    showScanFragrance.value = false
    startFragranceVialAnimations()
    bottomSheetState.hide()
}
