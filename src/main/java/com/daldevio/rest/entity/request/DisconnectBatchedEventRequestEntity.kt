/*
 * Holds a disconnect event's type, wear time and battery level; it has the connect event's fields
 * except fanIntensity and firmwareVersion.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class DisconnectBatchedEventRequestEntity(
    @SerializedName("eventType")
    val eventType: String,
    @SerializedName("fragranceWeartime")
    val fragranceWeartime: Long,
    @SerializedName("batteryRemaining")
    val batteryRemaining: Int,
    @SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long
)
