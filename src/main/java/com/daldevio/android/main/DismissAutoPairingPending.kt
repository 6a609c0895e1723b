/*
 * Passes the auto-pairing component state and true to setSheetFlag, then runs the caller's
 * pending-view dismiss callback.
 */
package com.daldevio.android.main

import androidx.compose.runtime.MutableState

internal fun dismissAutoPairingPending(
    isAutoPairingComponentEnabled: MutableState<Boolean>,
    onDismissPendingView: () -> Unit,
) {
    setSheetFlag(isAutoPairingComponentEnabled, true)
    onDismissPendingView()
}
