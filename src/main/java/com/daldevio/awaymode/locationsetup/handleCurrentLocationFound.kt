/*
 * Applies a found current location to the UI state, choosing the next state by whether a diffuser
 * location is already known. Null coordinates count as no location and reset the screen to a
 * default ContentState.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.awaymode.GetCurrentLocationUseCase
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import kotlinx.coroutines.flow.update
import timber.log.Timber

@Suppress("NestedBlockDepth")
internal suspend fun AwayModeLocationSetupViewModel.handleCurrentLocationFound(
    response: GetCurrentLocationUseCase.CurrentLocationResponse,
    functionName: String,
    diffuserLocation: DiffuserLocation?
) {
    response.coordinates?.let { coordinates ->
        Timber.i(this, message = "Current location found", functionName = functionName)

        if (diffuserLocation == null) {
            // A state that is not ContentState is replaced by a fresh ContentState seeded with its
            // old coordinates, which the copy then overwrites with the new ones.
            _uiState.update {
                (it as? AwayModeLocationSetupUiState.ContentState ?: AwayModeLocationSetupUiState.ContentState(
                    coordinates = it.coordinates
                )).copy(
                    isLoading = false,
                    coordinates = coordinates
                )
            }
        } else {
            // With a known diffuser location, the previous state is dropped for AdjustRange, which
            // pairs that location with the fresh coordinates.
            _uiState.update { _ ->
                AwayModeLocationSetupUiState.AdjustRange(
                    diffuserLocation = diffuserLocation,
                    coordinates = coordinates
                )
            }
        }
    }
        ?: run {
            Timber.w(this, message = "Current location is null", functionName = functionName)
            _uiState.update {
                AwayModeLocationSetupUiState.ContentState()
            }
        }
}
