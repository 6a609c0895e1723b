package com.daldevio.rest.services.geofencing

import unnamed.JsonKey

/**
 * A Set, so duplicate device ids collapse and are sent once.
 */
data class GeofenceRequestEntity(
    @JsonKey("device_ids")
    val deviceIds: Set<String>
) {
    companion object
}
