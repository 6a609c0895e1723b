/*
 * Hands the pending view to its consumer first, then runs the dismiss callback.
 */
package com.daldevio.android.main

import com.daldevio.android.core.PendingView

internal fun showPendingView(
    onPendingView: (PendingView) -> Unit,
    pendingView: PendingView,
    onDismissPendingView: () -> Unit,
) {
    onPendingView(pendingView)
    onDismissPendingView()
}
