/*
 * Outcome of a device setup call: a nullable success flag and a message.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class DeviceSetupResponseEntity (
    @field:SerializedName(value = "success")
    val success: Boolean?,
    @field:SerializedName(value = "message")
    val message: String
)
