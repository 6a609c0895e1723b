/*
 * Looks up location details for one set of coordinates as a suspend function object, and sends
 * each event from the view model's use case to an OnUseCurrentLocationEvent handler.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.awaymode.GetLocationDetailsFromCoordinatesUseCase
import com.daldevio.datasources.entity.Coordinates
import kotlinx.coroutines.flow.collectLatest

internal class OnUseCurrentLocation(
    private val coordinates: Coordinates,
    private val viewModel: AwayModeLocationSetupViewModel,
    private val diffuserId: String,
) : suspend () -> Unit {

    override suspend fun invoke() {
        // collectLatest cancels a handler that is still running for an earlier event once a newer
        // event is emitted, so a slow handler never holds back a later event.
        GetLocationDetailsFromCoordinatesUseCase.LocationDetailsRequest(coordinates)
            .let { viewModel.getLocationDetailsFromCoordinatesUseCase.run(it) }
            .collectLatest(
                OnUseCurrentLocationEvent(
                    viewModel,
                    "onUseCurrentLocation",
                    diffuserId,
                    coordinates
                )
            )
    }
}
