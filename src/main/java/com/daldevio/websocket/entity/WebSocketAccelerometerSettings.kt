/*
 * Gson-mapped accelerometer settings: an automatic-mode flag, off by default, and a wake-up
 * sensitivity defaulting to 3.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketAccelerometerSettings(
    @SerializedName("automaticModeEnabled") val automaticModeEnabled: Boolean = false,
    @SerializedName("wakeUpSensitivity") val wakeUpSensitivity: Int = 3,
)
