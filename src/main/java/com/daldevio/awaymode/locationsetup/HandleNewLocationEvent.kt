/*
 * Passes one geofencing-change event to the location-setup handlers. A progress event marks a
 * confirmed-location state as saving, a value logs analytics and marks success, and a failure logs
 * the error, clears saving and hands the error to the view model.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.geofencing.ChangeGeofencingStateUseCase

internal suspend fun handleNewLocationEvent(
    viewModel: AwayModeLocationSetupViewModel,
    event: UseCaseEvent<ChangeGeofencingStateUseCase.ResponseValues>,
    isAwayModeActive: Boolean,
    functionName: String,
    newLocation: DiffuserLocation,
    isInitialSetup: Boolean,
    diffuserId: String

) {
    event.onProgress {
        showSaveInProgress(viewModel)
    }
        .onValue {
            // functionName is only used as a log label in the handlers it reaches.
            onNewLocationSaved(viewModel, isAwayModeActive, functionName, newLocation, isInitialSetup, diffuserId)
        }
        .onFail { error ->
            onNewLocationSaveFailed(viewModel, functionName, error)
        }
}
