package com.daldevio.websocket.entity

import unnamed.Json

/**
 * Without supplied values, automatic mode is off and sensitivity is 3.
 */
data class WebSocketAccelerometerSettings(
    @Json("automaticModeEnabled") val automaticModeEnabled: Boolean = false,
    @Json("wakeUpSensitivity") val wakeUpSensitivity: Int = 3,
)
