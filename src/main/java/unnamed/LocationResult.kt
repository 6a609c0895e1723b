/*
 * Models the two outcomes of a location lookup: predictions for a search query, or coordinates
 * with optional details.
 */
package unnamed

sealed interface LocationResult {
    data class PredictedLocations(
        val searchQuery: String,
        val predictions: List<LocationPrediction>,
    ) : LocationResult

    data class FetchedLocationDetails(
        val coordinates: Coordinates,
        val locationDetails: LocationDetails?
    ) : LocationResult
}
