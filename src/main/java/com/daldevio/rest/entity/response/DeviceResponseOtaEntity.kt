package com.daldevio.rest.entity.response

import unnamed.JsonKey

/**
 * Both fields are mutable and nullable, so they can be reassigned after construction.
 */
data class DeviceResponseOtaEntity(
    @field:JsonKey(value = "status")
    var status: String? = null,
    @field:JsonKey(value = "percent")
    var percent: Int? = null
)
