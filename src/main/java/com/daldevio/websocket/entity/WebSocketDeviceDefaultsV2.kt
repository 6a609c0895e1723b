/*
 * V2 websocket device defaults; bay intensities become strings instead of V1's integers.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * As in V1, every property defaults to null, so any subset may be set.
 */
data class WebSocketDeviceDefaultsV2(
    @SerializedName("bay")
    val bay: Int? = null,
    @SerializedName("bay1Intensity")
    val bay1Intensity: String? = null,
    @SerializedName("bay2Intensity")
    val bay2Intensity: String? = null,
    @SerializedName("nightlight")
    val nightlight: WebSocketNightlight? = null,
)
