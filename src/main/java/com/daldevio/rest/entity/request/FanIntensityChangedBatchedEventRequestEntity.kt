/*
 * Gson body for a batched event reporting a fan intensity change, carrying the event type, the
 * intensity as a string, and a Long timestamp.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class FanIntensityChangedBatchedEventRequestEntity(@SerializedName("eventType") val eventType: String,
                                                        @SerializedName("fanIntensity") val fanIntensity: String,
                                                        @SerializedName("informationSynthesizedTime") val informationSynthesizedTime: Long)
