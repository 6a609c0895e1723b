/*
 * Logs a failed current-location lookup with the caller's function name, then replaces the whole
 * UI state with a default ContentState, so earlier fields such as coordinates are discarded.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.logging.e
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun AwayModeLocationSetupViewModel.handleCurrentLocationError(
    error: Throwable,
    functionName: String
) {
    Timber.e(this, t = error, message = "Find current location error", functionName = functionName)
    _uiState.update {
        AwayModeLocationSetupUiState.ContentState()
    }
}
