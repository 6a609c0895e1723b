/*
 * Gson maps one bay entry of a device response onto this class, filling each field from the JSON
 * key named in its annotation.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class DeviceResponseBayEntity(

    @SerializedName("wearingTime")
    val wearingTime: Long? = null,

    @SerializedName("code")
    val code: String? = null,

    @SerializedName("smartscentUid")
    val smartscentUid: String? = null,

    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("error")
    val error: String? = null,

    @SerializedName("activeAt")
    val activeAt: Long? = null,

    @SerializedName("isSmartVial")
    val isSmartVial: Boolean = false,

    @SerializedName("vialId")
    val vialId: String? = null,
)
