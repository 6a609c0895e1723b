/*
 * Gson-mapped state of one bay, with its fragrance record, vial and fan details.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so keys missing from a payload leave null. message reads the msg
 * key, and isFragranceLow reads lowFragrance.
 */
data class WebSocketBay(
    @SerializedName("activeAt")
    val activeAt: Long? = null,

    @SerializedName("code")
    val code: String? = null,

    @SerializedName("fragrance")
    val fragrance: WebSocketFragranceRecord? = null,

    @SerializedName("fanIntensity")
    val fanIntensity: String? = null,

    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("wearingTime")
    val wearingTime: Long? = null,

    @SerializedName("vialId")
    val vialId: String? = null,

    @SerializedName("msg")
    val message: String? = null,

    @SerializedName("isSmartVial")
    val isSmartVial: Boolean? = null,

    @SerializedName("lowFragrance")
    val isFragranceLow: Boolean? = null,
)
