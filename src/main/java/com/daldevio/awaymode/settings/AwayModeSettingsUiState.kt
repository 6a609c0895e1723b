/*
 * Models the away-mode settings screen as one of three states: loading, first-time setup that
 * depends on location permission, or configured settings tied to a diffuser location.
 */
package com.daldevio.awaymode.settings

import com.daldevio.datasources.entity.diffuser.DiffuserLocation

sealed interface AwayModeSettingsUiState {
    data object Loading : AwayModeSettingsUiState

    data class InitialSetup(
        val hasLocationPermission: Boolean,
    ) : AwayModeSettingsUiState

    /**
     * The three in-progress flags default to false, so a newly built settings state shows no
     * pending operation.
     */
    data class AwayModeSettings(
        val isActive: Boolean,
        val location: DiffuserLocation,
        val isChangingState: Boolean = false,
        val isRemovingLocation: Boolean = false,
        val isRefreshAwayMode: Boolean = false,
    ) : AwayModeSettingsUiState
}
