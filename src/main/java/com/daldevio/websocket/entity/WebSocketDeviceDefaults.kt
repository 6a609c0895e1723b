/*
 * Gson-mapped device defaults; every field is nullable with a null default, so keys missing from
 * the JSON stay null.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDeviceDefaults(
    @SerializedName("bay") val bay:Int? = null,
    @SerializedName("bay1Intensity") val bay1Intensity: String? = null,
    @SerializedName("bay2Intensity") val bay2Intensity: String? = null,
    @SerializedName("nightlight") val nightlight: WebSocketNightlight?= null
)
