/*
 * Carries a single integer position, serialized by Gson as "position".
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class DeviceSetPositionRequestEntity(

    @SerializedName("position")
    val position: Int

)
