package com.daldevio.rest.entity.request

import unnamed.JsonFieldName

/**
 * All fields are required; bay is an Int, as in the other requests.
 */
data class UpdateSmartVialRequestEntity(
    @field:JsonFieldName("code")
    val code: String,
    @field:JsonFieldName("bay")
    val bay: Int,
    @field:JsonFieldName("vialId")
    val vialId: String
)
