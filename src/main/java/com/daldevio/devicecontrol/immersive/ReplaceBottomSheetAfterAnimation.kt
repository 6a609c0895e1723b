package com.daldevio.devicecontrol.immersive

import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType

/**
 * Replace the current bottom sheet with another bottom sheet, allowing for a pause between processes
 * so the animations play correctly.
 */
internal suspend inline fun replaceBottomSheetAfterAnimation(
    hideBottomSheetWaitingForAnimation: suspend (Long) -> Unit,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheetType: FragranceControlSheetType,
) {
    // Fixed 350 ms. It is awaited before the new sheet is shown, so the hide animation finishes
    // first.
    hideBottomSheetWaitingForAnimation(350L)

    showBottomSheet(sheetType)
}
