/*
 * Swaps bottom sheets by awaiting the supplied hide function first and only then showing the
 * requested sheet type.
 */
package com.daldevio.android.main

import unnamed.BottomSheetType

internal suspend fun replaceBottomSheet(
    hideBottomSheetWaitingForAnimation: suspend () -> Unit,
    showBottomSheet: (BottomSheetType) -> Unit,
    sheetType: BottomSheetType,
) {
    hideBottomSheetAndWait(hideBottomSheetWaitingForAnimation)
    showBottomSheet(sheetType)
}
