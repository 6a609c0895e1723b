/*
 * Handles a successful location save. It logs the result and records two analytics events. If the
 * screen is in a confirmed-location state, it marks that state as saving and successful.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.analytics.AwayModeSet
import com.daldevio.base.analytics.LocationSet
import com.daldevio.base.analytics.LocationSetSetupType
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.i
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal fun onNewLocationSaved(
    viewModel: AwayModeLocationSetupViewModel,
    isAwayModeActive: Boolean,
    functionName: String,
    newLocation: DiffuserLocation,
    isInitialSetup: Boolean,
    diffuserId: String
) {
    Timber.i(
        viewModel,
        message = "Away mode location updated. Away mode enabled: $isAwayModeActive",
        functionName = functionName
    )
    // The radius is read from newLocation. isInitialSetup picks the tag: true logs INITIAL_SETUP,
    // and false logs ADJUST_RANGE, the same tag the range-only path uses.
    viewModel.logEvent(
        LocationSet(
            newLocation.radius.meters,
            if (isInitialSetup) LocationSetSetupType.INITIAL_SETUP else LocationSetSetupType.ADJUST_RANGE,
            diffuserId = diffuserId,
            flow = AnalyticsAppFlow.AWAY_MODE_V2
        )
    )
    // Records whether geofencing was requested on or off, passing diffuserId as deviceId.
    viewModel.logEvent(
        AwayModeSet(
            isOn = isAwayModeActive,
            flow = AnalyticsAppFlow.AWAY_MODE_V2,
            deviceId = diffuserId
        )
    )
    (viewModel._uiState.value as? AwayModeLocationSetupUiState.ConfirmedLocationState)?.let { state ->
        viewModel._uiState.update { state.copy(isSaving = true, isSuccess = true) }
    }
}
