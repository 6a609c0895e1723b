/*
 * Request body carrying one integer position under the JSON key position.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class DeviceSetPositionRequestEntity(
    @field:SerializedName("position")
    val position: Int,
)
