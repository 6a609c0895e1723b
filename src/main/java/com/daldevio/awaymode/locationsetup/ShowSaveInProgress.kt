/*
 * Marks a ConfirmedLocationState as saving and leaves other states alone; handleNewLocationEvent
 * calls it on progress events.
 */
package com.daldevio.awaymode.locationsetup

import kotlinx.coroutines.flow.update

internal fun showSaveInProgress(
    viewModel: AwayModeLocationSetupViewModel,
) {
    (viewModel._uiState.value as? AwayModeLocationSetupUiState.ConfirmedLocationState)?.let { state ->
        viewModel._uiState.update {
            state.copy(
                isSaving = true,
            )
        }
    }
}
