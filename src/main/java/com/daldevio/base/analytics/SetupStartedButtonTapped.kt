/*
 * Setup-start tap: the diffuser type's serialized name serves as both the button text and the
 * diffuser_type property, sent alongside the Bluetooth on/off state and whether the app's
 * Bluetooth permission is granted.
 */
package com.daldevio.base.analytics

class SetupStartedButtonTapped(
    source: DefaultScreenViewedEvent,
    diffuserAnalyticsType: DiffuserAnalyticsType,
    bluetoothEnabled: Boolean,
    bluetoothAppPermissionAllowed: Boolean,
) : DefaultButtonTappedEvent(
    source,
    diffuserAnalyticsType.serializedName,
    mapOf(
        "diffuser_type" to diffuserAnalyticsType.serializedName,
        "bluetooth_enabled" to bluetoothEnabled,
        "bluetooth_app_permission" to bluetoothAppPermissionAllowed,
    ),
)
