package com.daldevio.rest.entity.response

import unnamed.JsonKey

/**
 * message is non-nullable but success is nullable, so success must be checked explicitly.
 */
data class DeviceSetupResponseEntity (
    @field:JsonKey(value = "success")
    val success: Boolean?,
    @field:JsonKey(value = "message")
    val message: String
)
