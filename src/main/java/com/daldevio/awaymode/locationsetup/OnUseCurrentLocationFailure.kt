/*
 * Handles a failed current-location lookup: it logs the error, leaves the screen in a ContentState
 * with the loader off and then passes the error to handleRequestError.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.logging.e
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun AwayModeLocationSetupViewModel.handleUseCurrentLocationFailure(
    error: Throwable,
    functionName: String
) {
    Timber.e(
        this,
        message = "Error when trying to use current location",
        t = error,
        functionName = functionName,
    )
    _uiState.update { currentState ->
        val contentState = currentState as? AwayModeLocationSetupUiState.ContentState
            ?: AwayModeLocationSetupUiState.ContentState(
                error = currentState.toErrorState()
            )

        contentState.copy(
            isLoading = false,
        )
    }
    handleRequestError(error)
}
