/*
 * Logs a location permission change with no device id, sending the state as its lowercased enum
 * name and the place as its serialized name.
 */
package com.daldevio.base.analytics


class LocationPermissionUpdated(state: PermissionState, place: PermissionPlace) :
    DefaultAppEvent(
        "Location Permission Updated",
        null,
        properties = mapOf(
            "state" to state.name.lowercase(),
            "place" to place.serializedName
        )
    )
