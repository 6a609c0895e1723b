/*
 * App event for the camera primer's outcome, sending only the lowercased permission state.
 */
package com.daldevio.base.analytics

class CameraPrimer(
    state: PermissionState,
    deviceId: String = ""
) : DefaultAppEvent(
    "Camera Primer",
    deviceId,
    properties = mapOf("state" to state.name.lowercase())
)
