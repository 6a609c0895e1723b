/*
 * Awaits the supplied suspending hide function, so callers resume only after it returns.
 */
package com.daldevio.android.main

internal suspend fun hideBottomSheetAndWait(
    hideBottomSheetWaitingForAnimation: suspend () -> Unit,
) {
    hideBottomSheetWaitingForAnimation()
}
