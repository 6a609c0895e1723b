/*
 * App event for a change in camera permission, sending the state enum's lowercased name and the
 * place's serialized name.
 */
package com.daldevio.base.analytics

class CameraPermissionUpdated(
    state: PermissionState,
    place: PermissionPlace,
    deviceId: String = ""
) : DefaultAppEvent(
    "Camera Permission Updated",
    deviceId,
    properties = mapOf(
        "state" to state.name.lowercase(),
        "place" to place.serializedName
    )
)
