/*
 * Gson-mapped device location; each field is nullable and defaults to null, so absent JSON keys
 * leave it unset.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDeviceLocation(
    @SerializedName("latitude") val latitude: Double?= null,
    @SerializedName("longitude") val longitude: Double?= null,
    @SerializedName("radius") val radius: Float?= null,
    @SerializedName("timezone") val timezone: String?= null
)
