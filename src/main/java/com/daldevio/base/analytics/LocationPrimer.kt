package com.daldevio.base.analytics

import unnamed.SingleEntryMapUtils

/**
 * Reports the state as its lowercased name, with no device id.
 */
class LocationPrimer(state: PermissionState) :
    DefaultAppEvent(
        "Location Primer",
        null,
        parameters = SingleEntryMapUtils.fromPair("state" to state.name.lowercase())
    )
