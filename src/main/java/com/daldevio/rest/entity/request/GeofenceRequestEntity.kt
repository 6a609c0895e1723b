/*
 * Builds the JSON body that lists device ids, taken from a list of Play Services geofences.
 */
package com.daldevio.rest.entity.request

import com.google.android.gms.location.Geofence
import com.google.gson.annotations.SerializedName

data class GeofenceRequestEntity(@SerializedName("device_ids") val deviceIds: List<String>) {
    companion object {
        fun from(deviceGeofences: List<Geofence>): GeofenceRequestEntity {
            // Each geofence's request id becomes one device id, in input order, and an empty list
            // yields an empty device_ids array.
            val deviceIds = deviceGeofences.map { it.requestId }
            return GeofenceRequestEntity(deviceIds)
        }
    }
}
