package com.daldevio.rest.services.devicedata

import unnamed.JsonFieldName

/**
 * Holds one overall state and per-bay entries; either one may be null without the other.
 */
data class DiffuserOscillationResponseEntity(
    @field:JsonFieldName("state") val state: DiffuserOscillationStateResponseEntity? = null,
    @field:JsonFieldName("states") val states: List<DiffuserOscillationBayStateResponseEntity>? = null
)
