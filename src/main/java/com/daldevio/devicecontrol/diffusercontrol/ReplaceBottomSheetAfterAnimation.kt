package com.daldevio.devicecontrol.diffusercontrol

internal class ReplaceBottomSheetAfterAnimation(
    private val hideBottomSheetWaitingForAnimation: suspend (waitTime: Long) -> Unit,
    private val showBottomSheet: (
        sheetType: FragranceControlSheetType,
    ) -> Unit,
    private val sheetType: FragranceControlSheetType,
) {
    suspend operator fun invoke() {
        // Let the current sheet finish hiding before the next one is shown
        hideBottomSheetWaitingForAnimation(
            350L
        )
        // Runs only after the suspending hide returns. The wait is a fixed 350, not a passed-in
        // time as in HideBottomSheetAfterAnimation.
        showBottomSheet(sheetType)
    }
}
