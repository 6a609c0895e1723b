/*
 * Holds a device id, Wi-Fi SSID, setup flag and status string for Gson serialization; connected is
 * a Long, so it serializes as a number.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class ChangeWifiRequestEntity(
    @SerializedName("deviceId")
    val deviceId: String,

    @SerializedName("ssid")
    val ssid: String,

    @SerializedName("setupComplete")
    val setupComplete: Boolean,

    @SerializedName("status")
    val status: String,

    @SerializedName("connected")
    val connected: Long
)
