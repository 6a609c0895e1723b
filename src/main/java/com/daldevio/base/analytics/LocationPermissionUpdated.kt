package com.daldevio.base.analytics

import unnamed.MapUtils

/**
 * The state is the lowercased constant name, so renaming a PermissionState constant changes the
 * recorded value. No device id is attached.
 */
class LocationPermissionUpdated(state: PermissionState, place: PermissionPlace) :
    DefaultAppEvent(
        "Location Permission Updated",
        null,
        parameters = MapUtils.fromPairs(
            "state" to state.name.lowercase(),
            "place" to place.serializedName
        )
    )
