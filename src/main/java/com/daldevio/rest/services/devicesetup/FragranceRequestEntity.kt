package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * Both code and bay are required, with no defaults and no nulls.
 */
data class FragranceRequestEntity(
    @field:JsonName("code")
    val code: String,
    @field:JsonName("bay")
    val bay: Int
)
