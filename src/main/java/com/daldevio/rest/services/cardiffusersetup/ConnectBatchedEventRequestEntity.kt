/*
 * Holds one batched connect event for Gson, with each property mapped to the JSON key of the same
 * name.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

/**
 * refillId is the only nullable field here, so every other value must be supplied.
 */
data class ConnectBatchedEventRequestEntity(
    @SerializedName("eventType") val eventType: String,
    @SerializedName("fanIntensity") val fanIntensity: String,
    @SerializedName("firmwareVersion") val firmwareVersion: String,
    @SerializedName("fragranceWeartime") val fragranceWeartime: Long,
    @SerializedName("batteryRemaining") val batteryRemaining: Int,
    @SerializedName("informationSynthesizedTime") val informationSynthesizedTime: Long,
    @SerializedName("refillId") val refillId: String?
) : BatchEventRequestEntity()
