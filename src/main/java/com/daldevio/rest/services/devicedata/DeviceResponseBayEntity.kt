/*
 * Describes one bay as Gson reads it from JSON: wearing and activation times, identifiers, an
 * error text and the vial it holds.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

/**
 * isSmartVial is the only non-nullable property and falls back to false when its key is absent.
 */
data class DeviceResponseBayEntity (
    @field:SerializedName("wearingTime")
    val wearingTime: Long? = null,

    @field:SerializedName("code")
    val code: String? = null,

    @field:SerializedName("smartscentUid")
    val smartscentUid: String? = null,

    @field:SerializedName("id")
    val id: Long? = null,

    @field:SerializedName("error")
    val error: String? = null,

    @field:SerializedName("activeAt")
    val activeAt: Long? = null,

    @field:SerializedName("isSmartVial")
    val isSmartVial: Boolean = false,
    @field:SerializedName("vialId")
    val vialId: String? = null
)
