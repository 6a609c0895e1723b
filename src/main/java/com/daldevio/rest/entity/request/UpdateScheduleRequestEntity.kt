package com.daldevio.rest.entity.request

import unnamed.JsonFieldName

/**
 * Every field is nullable, so any of them may be left null; start and end are Strings here, not
 * Longs as in SetTimerRequestEntity.
 */
data class UpdateScheduleRequestEntity(
    @field:JsonFieldName("name")
    val name: String?,
    @field:JsonFieldName("bay")
    val bay: Int?,
    @field:JsonFieldName("start")
    val start: String?,
    @field:JsonFieldName("end")
    val end: String?,
    @field:JsonFieldName("intensity")
    val intensity: Int?,
    @field:JsonFieldName("days")
    val days: List<Int>?,
    @field:JsonFieldName("nightlight")
    val nightlight: NightlightRequestEntity?,
    @field:JsonFieldName("disableUntil")
    val disableUntil: Long?
)
