/*
 * Routes one event from the geofencing change to the screen. A progress event shows the range-save
 * loader. A value event calls onNewLocationRangeSaved with the radius, diffuser id and location
 * the caller passed in. A failure event goes to handleSaveLocationRangeFailure, along with the
 * caller's function name for logging.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.geofencing.ChangeGeofencingStateUseCase

internal suspend fun AwayModeLocationSetupViewModel.onSaveNewLocationRangeEvent(
    isAwayModeActive: Boolean,
    functionName: String,
    newRadius: LocationRadius,
    diffuserId: String,
    updatedLocation: DiffuserLocation,
    event: UseCaseEvent<ChangeGeofencingStateUseCase.ResponseValues>,
) {
    event.onProgress {
        showRangeSaveInProgress(this)
    }
        .onValue { _ ->
            onNewLocationRangeSaved(
                this,
                isAwayModeActive,
                functionName,
                newRadius,
                diffuserId,
                updatedLocation
            )
        }.onFail { error ->
            handleSaveLocationRangeFailure(
                error,
                functionName,
            )
        }
}
