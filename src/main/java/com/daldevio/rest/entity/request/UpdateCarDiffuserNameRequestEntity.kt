package com.daldevio.rest.entity.request

import unnamed.JsonFieldName

/**
 * All three fields are non-null, and the time is a Long.
 */
data class UpdateCarDiffuserNameRequestEntity(
    @field:JsonFieldName("eventType")
    val eventType: String,
    @field:JsonFieldName("deviceName")
    val deviceName: String,
    @field:JsonFieldName("informationSynthesizedTime")
    val informationSynthesizedTime: Long
)
