/*
 * Calls the supplied hide function with the sheet animation time, widened from Int to Long, as its
 * wait time.
 */
package com.daldevio.devicecontrol.diffusercontrol

internal class HideBottomSheetAfterAnimation(
    private val hideBottomSheetWaitingForAnimation: suspend (waitTime: Long) -> Unit,
    private val sheetAnimationTime: Int,
) {
    suspend operator fun invoke() {
        hideBottomSheetWaitingForAnimation(
            sheetAnimationTime.toLong()
        )
    }
}
