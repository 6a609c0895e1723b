/*
 * Looks up details for a pair of coordinates and wraps each result, together with those same
 * coordinates, in a DiffuserLocation response. The lookup runs as a flow from the location
 * manager. If that flow fails, the error is logged under the away-mode domain. One fallback
 * response that holds only the coordinates is then emitted, so collectors get a location instead
 * of an exception.
 */
package com.daldevio.awaymode

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.location.LocationManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import org.koin.core.annotation.Factory
import timber.log.Timber

@Factory
class GetLocationDetailsFromCoordinatesUseCase(
    private val locationManager: LocationManager
) : FlowUseCase<GetLocationDetailsFromCoordinatesUseCase.LocationDetailsRequest, GetLocationDetailsFromCoordinatesUseCase.LocationDetailsResponse>() {

    class LocationDetailsRequest(val coordinates: Coordinates) : UseCase.RequestValues
    class LocationDetailsResponse(val location: DiffuserLocation) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: LocationDetailsRequest?): Flow<LocationDetailsResponse> {
        // Missing request values fail only once the returned flow is collected
        val coordinates = requestValues?.coordinates
            ?: return flow { throw NullPointerException("No request values passed to the UseCase") }

        // The location is built from the request's coordinates, whatever the details contain.
        return locationManager.getLocationDetails(coordinates = coordinates).map { details ->
            LocationDetailsResponse(
                DiffuserLocation(
                    coordinates = coordinates,
                    details = details
                )
            )
        }.catch { e ->
            Timber.e(
                Domain.AWAYMODE,
                "GetLocationDetailsFromCoordinatesUseCase",
                "Unable to retrieve current location details",
                e
            )
            // The flow completes after this fallback is emitted. catch only handles failures from
            // upstream, so exceptions thrown while collecting downstream still propagate.
            emit(LocationDetailsResponse(DiffuserLocation(coordinates = coordinates)))
        }
    }
}
