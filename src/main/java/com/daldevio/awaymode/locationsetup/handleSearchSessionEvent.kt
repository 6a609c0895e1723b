/*
 * Applies search-session events to the UI state. Predictions are accepted only while the screen is
 * a ContentState whose query matches the one they were made for; fetched details end the session,
 * log an analytics stop event and move to ConfirmedLocationState.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.analytics.LocationSearchSessionStopped
import com.daldevio.base.logging.i
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.location.LocationSearchSessionEvent
import kotlinx.coroutines.flow.update
import timber.log.Timber

@Suppress("NestedBlockDepth")
internal suspend fun AwayModeLocationSetupViewModel.handleSearchSessionEvent(
    event: LocationSearchSessionEvent,
    diffuserId: String
) {
    when (event) {
        is LocationSearchSessionEvent.PredictedLocations -> {
            Timber.i(this, message = "Fetching new suggestions for search query")

            // Only apply predictions that match the current search query
            _uiState.value.let {
                // Stale results are dropped: if the user typed "Lon" after a request for "Lo", the
                // event's query "Lo" no longer matches and predictions stay unchanged. Any other
                // state type also ignores predictions.
                if (it is AwayModeLocationSetupUiState.ContentState) {
                    if (it.searchQuery == event.searchQuery) {
                        _uiState.update { state ->
                            (state as? AwayModeLocationSetupUiState.ContentState ?: AwayModeLocationSetupUiState.ContentState(
                                coordinates = state.coordinates
                            )).copy(
                                predictions = event.predictions
                            )
                        }
                    }
                }
            }
        }

        is LocationSearchSessionEvent.FetchedLocationDetails -> {
            Timber.i(this, message = "Predicted location details fetched")

            logEvent(
                event = LocationSearchSessionStopped(diffuserId = diffuserId)
            )

            // The confirmed location is built from the event's coordinates and details, while the
            // state's own coordinates are carried over unchanged from the previous state.
            _uiState.update {
                AwayModeLocationSetupUiState.ConfirmedLocationState(
                    location = DiffuserLocation(
                        coordinates = event.coordinates,
                        details = event.locationDetails
                    ),
                    coordinates = it.coordinates
                )
            }
        }
    }
}
