package com.daldevio.homeonboarding.homesetup.utility

import com.google.android.gms.common.api.ResolvableApiException

/**
 * Outcome of the location-settings check that BluetoothAndNetworkCheckViewModel runs before a BLE scan.
 */
sealed class LocationSettingsState {
    data object Initial : LocationSettingsState()
    data object Success : LocationSettingsState()
    /** The settings are off but the user can turn them on from the dialog that [exception] resolves to. */
    data class ResolutionRequired(val exception: ResolvableApiException) : LocationSettingsState()
    /** The settings are off and cannot be fixed from a dialog: only the system settings screen helps. */
    data object Failure : LocationSettingsState()
}
