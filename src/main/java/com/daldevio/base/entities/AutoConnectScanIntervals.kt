package com.daldevio.base.entities

import androidx.annotation.Keep

import unnamed.JsonName

@Keep
data class AutoConnectScanIntervals(
    @JsonName("scanDuration")
    val scanDuration: Long,
    @JsonName("pauseBetweenScannings")
    val pauseBetweenScannings: Long,
    @JsonName("autoPairingDiscoveryInterval")
    val autoPairingDiscoveryInterval: Long,
    @JsonName("autoPairingMaxRetries")
    val autoPairingMaxRetries: Int,
)
