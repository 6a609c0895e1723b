/*
 * The events a search session emits: predictions together with the query string they belong to,
 * and details for a set of coordinates.
 */
package com.daldevio.datasources.location

import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationDetails
import com.daldevio.datasources.entity.LocationPrediction

sealed interface LocationSearchSessionEvent {

    data class PredictedLocations(
        val searchQuery: String,
        val predictions: List<LocationPrediction>
    ): LocationSearchSessionEvent

    /**
     * locationDetails is nullable, so this event can carry coordinates with no details.
     */
    data class FetchedLocationDetails(
        val coordinates: Coordinates,
        val locationDetails: LocationDetails?
    ): LocationSearchSessionEvent

}
