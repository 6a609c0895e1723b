/*
 * Request body describing a device's Wi-Fi change: the device id, SSID, a setup-complete flag, a
 * status string and a connected value held as Long. All five fields are non-null.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class ChangeWifiRequestEntity(
    @field:SerializedName("deviceId")
    val deviceId: String,
    @field:SerializedName("ssid")
    val ssid: String,
    @field:SerializedName("setupComplete")
    val setupComplete: Boolean,
    @field:SerializedName("status")
    val status: String,
    @field:SerializedName("connected")
    val connected: Long,
)
