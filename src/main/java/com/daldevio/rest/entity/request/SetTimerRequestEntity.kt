package com.daldevio.rest.entity.request

import unnamed.JsonFieldName

/**
 * Kotlin names differ from the JSON keys: override is sent as "validateOverride" and bayIndex as
 * "bay".
 */
data class SetTimerRequestEntity(
    @field:JsonFieldName("bay")
    val bayIndex: Int,
    @field:JsonFieldName("intensity")
    val fragranceIntensity: Int,
    @field:JsonFieldName("start")
    val startTime: Long,
    @field:JsonFieldName("end")
    val endTime: Long,
    @field:JsonFieldName("validateOverride")
    val override: Boolean
)
