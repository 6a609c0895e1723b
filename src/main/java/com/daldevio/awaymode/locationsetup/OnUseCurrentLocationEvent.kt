/*
 * Routes each event of the location-details use case to the matching view model handler. It keeps
 * the diffuser id, coordinates and caller label so the success handler knows which request it
 * answers.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.awaymode.GetLocationDetailsFromCoordinatesUseCase
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.Coordinates

internal class OnUseCurrentLocationEvent(
    private val viewModel: AwayModeLocationSetupViewModel,
    private val functionName: String,
    private val diffuserId: String,
    private val coordinates: Coordinates,
) : suspend (UseCaseEvent<GetLocationDetailsFromCoordinatesUseCase.LocationDetailsResponse>) -> Unit {

    override suspend fun invoke(
        useCaseEvent: UseCaseEvent<GetLocationDetailsFromCoordinatesUseCase.LocationDetailsResponse>
    ) {
        // The event goes through onProgress, onValue and onFail in turn, each with one handler
        // lambda. Progress takes no arguments, success gets the response value, and failure gets
        // the lambda's value plus the label.
        useCaseEvent.onProgress { viewModel.handleUseCurrentLocationProgress() }
            .onValue { viewModel.handleUseCurrentLocationSuccess(functionName, diffuserId, coordinates, it) }
            .onFail { viewModel.handleUseCurrentLocationFailure(it, functionName) }
    }
}
