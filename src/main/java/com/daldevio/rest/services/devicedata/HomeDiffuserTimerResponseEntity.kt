package com.daldevio.rest.services.devicedata

import unnamed.JsonName

/**
 * Kotlin defaults are bay 1, start and end 0, intensity null.
 */
data class HomeDiffuserTimerResponseEntity(
    @field:JsonName("bay")
    val bay: Int?=1,
    @field:JsonName("intensity")
    val intensity: String?=null,
    @field:JsonName("start")
    val start: Long?=0,
    @field:JsonName("end")
    val end: Long?=0,
)
