/*
 * Runs back navigation as a suspendable block: any snackbar being shown is dismissed first, with a
 * 300 ms wait before the back callback.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class OnBackClickedCoroutine(
    private val snackBarHostState: SnackbarHostState,
    private val onBackClick: () -> Unit
) : (suspend (CoroutineScope) -> Unit) {
    override suspend fun invoke(scope: CoroutineScope) {
        if (snackBarHostState.currentSnackbarData != null) {
            snackBarHostState.currentSnackbarData?.dismiss()
            // Without a snackbar this wait is skipped and the callback runs at once.
            delay(300)
        }

        onBackClick.invoke()
    }
}
