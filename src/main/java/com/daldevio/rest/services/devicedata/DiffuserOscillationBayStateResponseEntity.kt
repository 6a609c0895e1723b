package com.daldevio.rest.services.devicedata

import unnamed.JsonFieldName

/**
 * Every field is nullable, so callers must handle a bay entry lacking any value.
 */
data class DiffuserOscillationBayStateResponseEntity(
    @field:JsonFieldName("bay") val bay: Int? = null,
    @field:JsonFieldName("intensity") val intensity: String? = null,
    @field:JsonFieldName("duration") val duration: Long? = null
)
