/*
 * Handles a failure from the search session: it logs the error, clears predictions and the
 * searching flag while keeping the coordinates, then reports a message chosen by exception type
 * through handleError.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.base.logging.e
import com.daldevio.datasources.location.CannotFetchLocationDetailsException
import com.daldevio.datasources.location.CannotFetchLocationPredictionsException
import kotlinx.coroutines.flow.update
import timber.log.Timber
import unnamed.R

@Suppress("NestedBlockDepth")
internal suspend fun AwayModeLocationSetupViewModel.handleSearchSessionError(
    error: Throwable
) {
    Timber.e(this, t = error, message = "Error when observing search session events", functionName = "observeSearchSessionEvents")

    // Any state that is not ContentState becomes a ContentState seeded with its coordinates; the
    // state is updated before handleError is called.
    _uiState.update {
        (it as? AwayModeLocationSetupUiState.ContentState ?: AwayModeLocationSetupUiState.ContentState(
            coordinates = it.coordinates
        )).copy(
            predictions = listOf(),
            isSearching = false,
            coordinates = it.coordinates
        )
    }

    // Prediction and details failures get their own messages; any other Throwable gets the general
    // one.
    val errorResource = when (error) {
        is CannotFetchLocationPredictionsException -> {
            R.string.away_mode_search_location_suggestions_error
        }

        is CannotFetchLocationDetailsException -> {
            R.string.away_mode_search_location_details_error
        }

        else -> {
            R.string.away_mode_search_location_general_error
        }
    }
    handleError(errorResource)
}
