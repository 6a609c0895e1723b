/*
 * Gson body for a batched event reporting an LED brightness change, with the brightness as an
 * integer and the informationSynthesizedTime as a Long.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class LedBrightnessChangedBatchedEventRequestEntity(@SerializedName("eventType") val eventType: String,
                                                         @SerializedName("ledBrightness") val ledBrightness: Int,
                                                         @SerializedName("informationSynthesizedTime") val informationSynthesizedTime: Long)
