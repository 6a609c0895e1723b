/*
 * Request body that sends a set of device ids, serialized under the JSON key device_ids.
 */
package com.daldevio.rest.services.geofencing

import com.google.gson.annotations.SerializedName

data class GeofenceRequestEntity(
    @SerializedName("device_ids")
    val deviceIds: Set<String>
) {
    companion object
}
