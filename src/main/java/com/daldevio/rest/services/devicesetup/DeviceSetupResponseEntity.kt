package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * success is nullable, so handle null as well as true and false.
 */
data class DeviceSetupResponseEntity(
    @field:JsonName("success")
    val success:Boolean?,
    @field:JsonName("message")
    val message: String,
)
