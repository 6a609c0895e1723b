/*
 * Gson-mapped timing settings for auto-connect scanning: scan and pause durations, the
 * auto-pairing discovery interval and its retry limit; @Keep keeps the class for reflection.
 */
package com.daldevio.base.entities

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AutoConnectScanIntervals(
    @SerializedName("scanDuration")
    val scanDuration: Long,
    @SerializedName("pauseBetweenScannings")
    val pauseBetweenScannings: Long,
    @SerializedName("autoPairingDiscoveryInterval")
    val autoPairingDiscoveryInterval: Long,
    @SerializedName("autoPairingMaxRetries")
    val autoPairingMaxRetries: Int,
)
