/*
 * V1 websocket device defaults, with bay intensities carried as integers.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so callers may set any subset.
 */
data class WebSocketDeviceDefaultsV1(
    @SerializedName("bay")
    val bay: Int? = null,
    @SerializedName("bay1Intensity")
    val bay1Intensity: Int? = null,
    @SerializedName("bay2Intensity")
    val bay2Intensity: Int? = null,
    @SerializedName("nightlight")
    val nightlight: WebSocketNightlight? = null,
)
