package com.daldevio.rest.entity.response

import unnamed.JsonKey

/**
 * When built without arguments, bay and intensity default to 1 and start and end to 0.
 */
data class DeviceResponseTimerEntity (
    @field:JsonKey(value = "bay")
    val bay: Int? = 1,
    @field:JsonKey(value = "intensity")
    val intensity: Int? = 1,
    @field:JsonKey(value = "start")
    val start: Long? = 0L,
    @field:JsonKey(value = "end")
    val end: Long? = 0L
)
