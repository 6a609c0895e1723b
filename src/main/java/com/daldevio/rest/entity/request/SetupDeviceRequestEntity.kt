/*
 * Holds device setup data for Gson; each JSON key matches its property name, and model is sent as
 * an integer.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class SetupDeviceRequestEntity(
    @field:SerializedName("fwVersion")
    val fwVersion: String,
    @field:SerializedName("hwVersion")
    val hwVersion: String,
    @field:SerializedName("timezone")
    val timezone: String,
    @field:SerializedName("model")
    val model: Int
)
