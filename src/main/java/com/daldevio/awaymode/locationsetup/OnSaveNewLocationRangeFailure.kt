/*
 * Handles a failed range save: it logs the error under the caller's function name, turns the
 * loader off and then hands the error to handleRequestError.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.logging.e
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun AwayModeLocationSetupViewModel.handleSaveLocationRangeFailure(
    error: Throwable,
    functionName: String,
) {
    Timber.e(
        this,
        message = "Error when updating Away mode location range",
        t = error,
        functionName = functionName,
    )
    // reset the loader state
    val currentState = _uiState.value
    // Only an AdjustRange state has its loader cleared; any other state is left unchanged.
    if (currentState is AwayModeLocationSetupUiState.AdjustRange) {
        _uiState.update {
            currentState.copy(isLoading = false)
        }
    }
    handleRequestError(error)
}
