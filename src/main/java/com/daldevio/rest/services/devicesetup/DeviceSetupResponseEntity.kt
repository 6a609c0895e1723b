/*
 * Response parsed from JSON with a nullable success flag and a message string declared non-null.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class DeviceSetupResponseEntity(
    @field:SerializedName("success")
    val success:Boolean?,
    @field:SerializedName("message")
    val message: String,
)
