/*
 * Marks the AdjustRange screen state as saving. In any other state it leaves the state flow
 * unchanged.
 */
package com.daldevio.awaymode.locationsetup

import kotlinx.coroutines.flow.update

internal fun showRangeSaveInProgress(
    viewModel: AwayModeLocationSetupViewModel,
) {
    (viewModel._uiState.value as? AwayModeLocationSetupUiState.AdjustRange)?.let { state ->
        viewModel._uiState.update {
            state.copy(
                isSaving = true,
            )
        }
    }
}
