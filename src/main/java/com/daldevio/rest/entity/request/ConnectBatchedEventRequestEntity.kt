/*
 * Describes one connect event's device readings for Gson serialization, with each JSON key
 * matching its property name.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

/**
 * fanIntensity is sent as a string while batteryRemaining is an Int; the two Long fields serialize
 * as JSON numbers.
 */
data class ConnectBatchedEventRequestEntity(
    @SerializedName("eventType")
    val eventType: String,
    @SerializedName("fanIntensity")
    val fanIntensity: String,
    @SerializedName("firmwareVersion")
    val firmwareVersion: String,
    @SerializedName("fragranceWeartime")
    val fragranceWeartime: Long,
    @SerializedName("batteryRemaining")
    val batteryRemaining: Int,
    @SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
)
