/*
 * Unwraps the JSON data object into one DeviceProvisionData value.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class DeviceProvisionResponseEntity(
    @field:SerializedName("data")
    val deviceProvisionData: DeviceProvisionData
)
