/*
 * Logs the location primer with no device id and with the permission state lowercased.
 */
package com.daldevio.base.analytics


class LocationPrimer(state: PermissionState) :
    DefaultAppEvent(
        "Location Primer",
        null,
        properties = mapOf("state" to state.name.lowercase())
    )
