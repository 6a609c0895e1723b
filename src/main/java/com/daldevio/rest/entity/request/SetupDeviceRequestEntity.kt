package com.daldevio.rest.entity.request

import unnamed.JsonFieldName

/**
 * Every field is non-null, so each request carries all four values.
 */
data class SetupDeviceRequestEntity(
    @field:JsonFieldName("fwVersion")
    val fwVersion: String,
    @field:JsonFieldName("hwVersion")
    val hwVersion: String,
    @field:JsonFieldName("timezone")
    val timezone: String,
    @field:JsonFieldName("model")
    val model: Int
)
