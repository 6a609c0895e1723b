/*
 * Turns the loader on for a current-location lookup. An existing ContentState keeps its fields,
 * and any other state becomes a new ContentState built from toErrorState().
 */
package com.daldevio.awaymode.locationsetup

import kotlinx.coroutines.flow.update

internal suspend fun AwayModeLocationSetupViewModel.handleUseCurrentLocationProgress() {
    _uiState.update { currentState ->
        when (currentState) {
            is AwayModeLocationSetupUiState.ContentState -> {
                currentState.copy(isLoading = true)
            }
            else -> {
                AwayModeLocationSetupUiState.ContentState(
                    error = currentState.toErrorState()
                ).copy(isLoading = true)
            }
        }
    }
}
