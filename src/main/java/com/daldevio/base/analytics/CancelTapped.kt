/*
 * Cancel button-tap event. A null device id is sent as an empty string, so the key is always
 * present.
 */
package com.daldevio.base.analytics

class CancelTapped(
    source: DefaultScreenViewedEvent,
    deviceId: String? = "",
    buttonText: String = "Cancel",
): DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "device_id" to (deviceId ?: "")
    )
)
