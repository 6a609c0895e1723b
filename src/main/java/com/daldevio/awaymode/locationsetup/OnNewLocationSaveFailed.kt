/*
 * Handles a failed location save. It logs the error under the caller's functionName and clears
 * isSaving if the screen shows a confirmed location. The view model then handles the request
 * error.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.logging.e
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal fun onNewLocationSaveFailed(
    viewModel: AwayModeLocationSetupViewModel,
    functionName: String,
    error: Throwable
) {
    Timber.e(
        viewModel,
        message = "Error when updating Away mode location",
        t = error,
        functionName = functionName
    )
    (viewModel._uiState.value as? AwayModeLocationSetupUiState.ConfirmedLocationState)?.let { state ->
        viewModel._uiState.update { state.copy(isSaving = false) }
    }
    viewModel.handleRequestError(error)
}
