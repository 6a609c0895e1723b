/*
 * Gson model of the remaining fragrance. Two Kotlin property names differ from their JSON keys:
 * "percent" and "days". The day count arrives as a String.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketFragranceRemaining(
    @SerializedName("percent") val fragrancePercentage: Int? = null,
    @SerializedName("days") val fragranceExpectedDuration: String? = null,
    @SerializedName("lowFragrance") val lowFragrance: Boolean? = null,
)
