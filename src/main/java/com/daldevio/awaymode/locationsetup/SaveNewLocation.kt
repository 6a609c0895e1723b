/*
 * Starts a geofencing change for one diffuser, sending the new location with the away-mode flag as
 * isGeofencingEnabled. Each emitted event is then forwarded to handleNewLocationEvent.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.geofencing.ChangeGeofencingStateUseCase
import kotlinx.coroutines.flow.collectLatest

internal suspend fun saveNewLocation(
    diffuserId: String,
    isAwayModeActive: Boolean,
    newLocation: DiffuserLocation,
    viewModel: AwayModeLocationSetupViewModel,
    isInitialSetup: Boolean
) {
    val geofencingStateFlow = viewModel.changeGeofencingStateUseCase.run(
        ChangeGeofencingStateUseCase.RequestValues(
            diffuserId = diffuserId,
            isGeofencingEnabled = isAwayModeActive,
            location = newLocation
        )
    )
    // collectLatest cancels a handler still running when a newer event arrives, and this call
    // suspends until the flow completes.
    geofencingStateFlow.collectLatest { event ->
        handleNewLocationEvent(
            viewModel,
            event,
            isAwayModeActive,
            "onSaveNewLocation",
            newLocation, isInitialSetup, diffuserId
        )
    }
}
