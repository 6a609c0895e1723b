package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * Same fields as FragranceRequestEntity plus vialId, and all three are non-null.
 */
data class UpdateSmartVialRequestEntity(
    @field:JsonName("code")
    val code: String,
    @field:JsonName("bay")
    val bay: Int,
    @field:JsonName("vialId")
    val vialId: String
)
