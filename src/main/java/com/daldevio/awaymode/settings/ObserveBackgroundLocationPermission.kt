/*
 * Watches the background location permission after a short pause, logs each reported status
 * through LogEventFromObserver and asks the view model to verify the permission again. On a grant,
 * the sheet is hidden, initial setup continues if the screen is still in that state, and
 * observation stops. A final stop follows the fixed wait either way.
 */
package com.daldevio.awaymode.settings

import androidx.compose.runtime.State

import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.designsystem.components.PuraPermissionState

import kotlinx.coroutines.delay

internal suspend fun observeBackgroundLocationPermission(
    backgroundLocationPermissionState: PuraPermissionState,
    viewModel: AwayModeSettingsViewModel,
    isAwayModeActive: Boolean,
    hideBottomSheet: () -> Unit,
    onSetupLocationClick: () -> Unit,
    uiState: State<AwayModeSettingsUiState>
) {
    delay(750L)
    backgroundLocationPermissionState.observePermissionStateChange {
        val isGranted = it == PermissionStatusEnum.GRANTED
        trackBackgroundLocationUpdate(
            isEnabled = isGranted,
            trackAnalytics = LogEventFromObserver(
                viewModel = viewModel
            )
        )
        viewModel.verifyLocationPermission(isAwayModeActive)
        if (isGranted) {
            hideBottomSheet()
            // Read inside the callback, so the state at grant time, not at launch, decides whether
            // setup continues.
            val currentUiState = uiState.value
            if (currentUiState is AwayModeSettingsUiState.InitialSetup) {
                onSetupLocationClick.invoke()
            }
            with(backgroundLocationPermissionState) {
                stopPermissionStateChangeObservation()
            }
        }
    }
    // Observation ends after a fixed time even if no grant was reported
    delay(3000L)
    backgroundLocationPermissionState.stopPermissionStateChangeObservation()
}
