/*
 * Gson-mapped weekday flags, one JSON boolean per day from sunday to saturday, used as the days
 * field of a schedule record.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketScheduleDays(
    @SerializedName("sunday") val sunday: Boolean,
    @SerializedName("monday") val monday: Boolean,
    @SerializedName("tuesday") val tuesday: Boolean,
    @SerializedName("wednesday") val wednesday: Boolean,
    @SerializedName("thursday") val thursday: Boolean,
    @SerializedName("friday") val friday: Boolean,
    @SerializedName("saturday") val saturday: Boolean
)
