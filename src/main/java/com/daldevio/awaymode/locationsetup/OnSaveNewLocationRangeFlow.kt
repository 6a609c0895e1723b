/*
 * Saves a new geofence radius for a diffuser. It copies the location with the new radius, runs the
 * geofencing change use case on it and passes each emitted event to onSaveNewLocationRangeEvent.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.geofencing.ChangeGeofencingStateUseCase
import kotlinx.coroutines.flow.collectLatest

internal suspend fun AwayModeLocationSetupViewModel.updateAwayModeLocationRange(
    location: DiffuserLocation,
    newRadius: LocationRadius,
    diffuserId: String,
    isAwayModeActive: Boolean
) {
    val updatedLocation = location.copy(radius = newRadius)

    changeGeofencingStateUseCase.run(
        ChangeGeofencingStateUseCase.RequestValues(
            diffuserId,
            isAwayModeActive,
            updatedLocation,
        )
    ).collectLatest {
        // collectLatest cancels the handling of an earlier event if a newer one arrives while that
        // handling is still suspended. The string literal becomes the function name in failure
        // logs.
        onSaveNewLocationRangeEvent(
            isAwayModeActive,
            "onSaveLocationRange",
            newRadius,
            diffuserId,
            updatedLocation,
            it,
        )
    }
}
