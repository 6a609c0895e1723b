/*
 * Maps each location emitted by the location manager into a use-case response by copying its
 * latitude and longitude into a new Coordinates. A null location is not filtered out: it becomes a
 * response whose coordinates are null.
 */
package com.daldevio.awaymode

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.location.LocationManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.annotation.Factory

@Factory
class GetCurrentLocationUseCase(
    private val locationManager: LocationManager
) : FlowUseCase<GetCurrentLocationUseCase.CurrentLocationRequest, GetCurrentLocationUseCase.CurrentLocationResponse>() {

    class CurrentLocationResponse(val coordinates: Coordinates?) : UseCase.ResponseValues
    abstract class CurrentLocationRequest : UseCase.RequestValues

    /**
     * The request is never read, so callers may pass null.
     */
    override fun executeUseCase(requestValues: CurrentLocationRequest?): Flow<CurrentLocationResponse> {
        return locationManager.getCurrentLocation().map { coords ->
            val formattedCoords = coords?.let { Coordinates(it.latitude, it.longitude) }

            CurrentLocationResponse(coordinates = formattedCoords)
        }
    }

}
