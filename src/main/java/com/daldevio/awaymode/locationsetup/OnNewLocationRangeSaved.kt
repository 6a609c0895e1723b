/*
 * Handles a successful range-only save. It logs the outcome and records a LocationSet event tagged
 * as a range adjustment. Only while the screen is still in the AdjustRange state does it store the
 * new location and mark it as saving and successful.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.analytics.LocationSet
import com.daldevio.base.analytics.LocationSetSetupType
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.i
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal fun onNewLocationRangeSaved(
    viewModel: AwayModeLocationSetupViewModel,
    isAwayModeActive: Boolean,
    functionName: String,
    newRadius: LocationRadius,
    diffuserId: String,
    newLocation: DiffuserLocation
) {
    Timber.i(
        viewModel,
        message = "Away mode location range updated. Away mode enabled: $isAwayModeActive",
        functionName = functionName
    )
    // Meters come from newRadius, not from newLocation, so the logged value is the range the
    // caller passed in.
    viewModel.logEvent(
        LocationSet(
            newRadius.meters,
            LocationSetSetupType.ADJUST_RANGE,
            diffuserId = diffuserId,
            flow = AnalyticsAppFlow.AWAY_MODE_V2
        )
    )
    (viewModel._uiState.value as? AwayModeLocationSetupUiState.AdjustRange)?.let { state ->
        viewModel._uiState.update {
            // The copy is built from the snapshot read above rather than from the lambda's
            // argument, and isSaving stays true alongside isSuccess.
            state.copy(
                location = newLocation,
                isSaving = true,
                isSuccess = true
            )
        }
    }
}
