/*
 * Holds one battery event for a batched upload: its event type, remaining battery value and the
 * time the information was synthesized.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class BatteryBatchedEventRequestEntity(
    @field:SerializedName("eventType")
    val eventType: String,
    @field:SerializedName("batteryRemaining")
    val batteryRemaining: Int,
    @field:SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long,
): BatchEventRequestEntity()
