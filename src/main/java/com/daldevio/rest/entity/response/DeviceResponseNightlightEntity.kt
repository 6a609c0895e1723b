package com.daldevio.rest.entity.response

import unnamed.JsonKey

/**
 * Every field is nullable, so callers must handle each value being absent.
 */
data class DeviceResponseNightlightEntity(
    @field:JsonKey(value = "color")
    val color: String? = null,
    @field:JsonKey(value = "active")
    val active: Boolean? = null,
    @field:JsonKey(value = "brightness")
    val brightness: Int? = null
)
