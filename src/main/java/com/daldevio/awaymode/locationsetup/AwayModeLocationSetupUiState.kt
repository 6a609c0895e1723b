/*
 * States of the away-mode location setup screen. Every case exposes coordinates through one shared
 * property, so callers can read them without matching on the case. Idle reports null coordinates;
 * the other cases take them as a constructor field that defaults to null. ContentState is the only
 * case holding an error, so toErrorState returns null for every other state.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationPrediction
import com.daldevio.datasources.entity.diffuser.DiffuserLocation

/**
 * The location set-up screen's states; every state carries the last known device coordinates.
 */
sealed interface AwayModeLocationSetupUiState {
    /**
     * Nullable because a state can exist before any device position is known, as in Idle.
     */
    val coordinates: Coordinates?

    data object Idle : AwayModeLocationSetupUiState {
        override val coordinates: Coordinates? get() = null
    }

    data class ContentState(
        override val coordinates: Coordinates? = null,
        val searchQuery: String = "",
        val predictions: List<LocationPrediction> = emptyList(),
        val isSearching: Boolean = false,
        val isLoading: Boolean = false,
        val error: Throwable? = null,
    ) : AwayModeLocationSetupUiState

    data class ConfirmedLocationState(
        val location: DiffuserLocation,
        override val coordinates: Coordinates? = null,
        val isSaving: Boolean = false,
        val isSuccess: Boolean = false,
    ) : AwayModeLocationSetupUiState

    data class ChangingLocation(
        val location: DiffuserLocation,
        override val coordinates: Coordinates? = null,
    ) : AwayModeLocationSetupUiState

    /**
     * diffuserLocation keeps the location the adjustment started from, while location is the one
     * being edited. location starts out as the same value.
     */
    data class AdjustRange(
        val diffuserLocation: DiffuserLocation,
        override val coordinates: Coordinates? = null,
        val location: DiffuserLocation = diffuserLocation,
        val isSaving: Boolean = false,
        val isSuccess: Boolean = false,
        val isLoading: Boolean = false,
    ) : AwayModeLocationSetupUiState {
        /**
         * The radius is read from the edited location. For example, after location is replaced
         * with one of a larger radius, radius reports the larger value while diffuserLocation
         * still holds the starting one.
         */
        val radius get() = location.radius
    }
}

/** The error a state carries forward into a new ContentState. */
internal fun AwayModeLocationSetupUiState.toErrorState(): Throwable? =
    (this as? AwayModeLocationSetupUiState.ContentState)?.error
