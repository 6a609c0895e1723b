package com.daldevio.rest.services.devicedata

import unnamed.RemoteField

/**
 * Unlike its sibling entities, missing values default to bay 1, intensity 1, start 0 and end 0.
 */
data class DeviceResponseTimerEntity(
    @RemoteField("bay") val bay: Int? = 1,
    @RemoteField("intensity") val intensity: Int? = 1,
    @RemoteField("start") val start: Long? = 0,
    @RemoteField("end") val end: Long? = 0
)
