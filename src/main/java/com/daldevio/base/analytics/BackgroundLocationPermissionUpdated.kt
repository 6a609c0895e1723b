/*
 * App event for a change in background location permission, sending the lowercased state name and
 * the place's serialized name, with a null device id.
 */
package com.daldevio.base.analytics

class BackgroundLocationPermissionUpdated(
    state: PermissionState,
    place: PermissionPlace
) : DefaultAppEvent(
    "Background Location Permission Updated",
    null,
    properties = mapOf(
        "state" to state.name.lowercase(),
        "place" to place.serializedName
    )
)
