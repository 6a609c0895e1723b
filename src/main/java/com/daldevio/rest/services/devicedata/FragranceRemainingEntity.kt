package com.daldevio.rest.services.devicedata

import unnamed.JsonFieldName

/**
 * The days value is a String while percent is an Int, so parse days before using it numerically.
 */
data class FragranceRemainingEntity(
    @field:JsonFieldName("percent") val percent: Int? = null,
    @field:JsonFieldName("days") val days: String? = null,
    @field:JsonFieldName("lowFragrance") val lowFragrance: Boolean? = null
)
