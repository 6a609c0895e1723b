/*
 * Progress of a device's over-the-air update: a status string and a percentage.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class DeviceResponseOtaEntity(
    @field:SerializedName(value = "status")
    var status: String? = null,
    @field:SerializedName(value = "percent")
    var percent: Int? = null
)
