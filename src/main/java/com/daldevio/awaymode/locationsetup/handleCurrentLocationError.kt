package com.daldevio.awaymode.locationsetup

import com.daldevio.base.logging.e
import kotlinx.coroutines.flow.update
import unnamed.AppLogger

internal suspend fun AwayModeLocationSetupViewModel.handleCurrentLocationError(
    error: Throwable,
    functionName: String
) {
    AppLogger.e(this, t = error, message = "Find current location error", functionName = functionName)
    // Any failure discards the current state, including coordinates, and resets to a default
    // content state.
    _uiState.update {
        AwayModeLocationSetupUiState.ContentState()
    }
}
