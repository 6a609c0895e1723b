/*
 * Holds one batched disconnect event for Gson, with the connect event's fields minus fan intensity
 * and firmware version, and the same JSON keys.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class DisconnectBatchedEventRequestEntity(
    @SerializedName("eventType") val eventType: String,
    @SerializedName("fragranceWeartime") val fragranceWeartime: Long,
    @SerializedName("batteryRemaining") val batteryRemaining: Int,
    @SerializedName("informationSynthesizedTime") val informationSynthesizedTime: Long,
    @SerializedName("refillId") val refillId: String?
) : BatchEventRequestEntity()
