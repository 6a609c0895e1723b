/*
 * Handles a successful current-location lookup. It logs the success, records a LocationSelected
 * analytics event of type CURRENT for the diffuser in the away-mode flow, and then moves the
 * screen to a confirmed-location state.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.awaymode.GetLocationDetailsFromCoordinatesUseCase
import com.daldevio.base.analytics.LocationSelected
import com.daldevio.base.analytics.LocationSelectedType
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.i
import com.daldevio.datasources.entity.Coordinates
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun AwayModeLocationSetupViewModel.handleUseCurrentLocationSuccess(
    functionName: String,
    diffuserId: String,
    coordinates: Coordinates,
    response: GetLocationDetailsFromCoordinatesUseCase.LocationDetailsResponse
) {
    Timber.i(
        this,
        message = "Current location details retrieved for Away mode",
        functionName = functionName,
    )
    logEvent(
        LocationSelected(
            LocationSelectedType.CURRENT,
            diffuserId,
            AnalyticsAppFlow.AWAY_MODE_V2,
        )
    )
    // The previous state is replaced outright, so loader or error flags set by the progress and
    // failure handlers do not carry over. The new state holds the location resolved in the
    // response together with the coordinates that were looked up.
    _uiState.update {
        AwayModeLocationSetupUiState.ConfirmedLocationState(
            location = response.location,
            coordinates = coordinates,
        )
    }
}
