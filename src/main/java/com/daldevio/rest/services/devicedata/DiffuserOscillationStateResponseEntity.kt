package com.daldevio.rest.services.devicedata

import unnamed.JsonFieldName

/**
 * All fields are nullable; type and controllingFeature stay raw strings with no value checks here.
 */
data class DiffuserOscillationStateResponseEntity(
    @field:JsonFieldName("currentIndex") val currentIndex: Int? = null,
    @field:JsonFieldName("startedAt") val startedAt: Long? = null,
    @field:JsonFieldName("controllingFeature") val controllingFeature: String? = null,
    @field:JsonFieldName("type") val type: String? = null
)
