/*
 * Sends a device id in the body under the snake_case key "device_id".
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class DeviceProvisionRequestEntity(

    @SerializedName("device_id")
    val deviceId: String

)
