/*
 * Holds one batched fan-intensity-changed event for Gson: an event type, the intensity as a
 * String, and a Long time.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class FanIntensityChangedBatchedEventRequestEntity(
    @SerializedName("eventType") val eventType: String,
    @SerializedName("fanIntensity") val fanIntensity: String,
    @SerializedName("informationSynthesizedTime") val informationSynthesizedTime: Long
) : BatchEventRequestEntity()
