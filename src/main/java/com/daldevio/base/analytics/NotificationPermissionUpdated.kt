/*
 * Reports a changed notification permission and where it changed. The state is sent lowercased, so
 * GRANTED becomes "granted".
 */
package com.daldevio.base.analytics

class NotificationPermissionUpdated(
    state: PermissionState,
    place: PermissionPlace,
    deviceId: String? = "",
) : DefaultAppEvent("Notification Permission Updated", deviceId, properties = mapOf(
    "state" to state.name.lowercase(),
    "place" to place.serializedName
))
