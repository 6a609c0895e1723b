/*
 * Runs the given suspend callback with the sheet animation time widened to Long.
 */
package com.daldevio.devicecontrol.immersive

internal suspend inline fun hideBottomSheetAfterAnimation(
    waitingForAnimation: suspend (Long) -> Unit,
    sheetAnimationTime: Int,
) {
    waitingForAnimation(sheetAnimationTime.toLong())
}
