/*
 * Holds one batched LED-brightness-changed event for Gson; unlike the fan event, the level is an
 * Int rather than a String.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class LedBrightnessChangedBatchedEventRequestEntity(
    @SerializedName("eventType") val eventType: String,
    @SerializedName("ledBrightness") val ledBrightness: Int,
    @SerializedName("informationSynthesizedTime") val informationSynthesizedTime: Long
) : BatchEventRequestEntity()
