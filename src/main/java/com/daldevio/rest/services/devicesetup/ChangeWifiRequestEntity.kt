package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * All five fields are non-null; connected is a Long, status is free text.
 */
data class ChangeWifiRequestEntity(
    @field:JsonName("deviceId")
    val deviceId: String,
    @field:JsonName("ssid")
    val ssid: String,
    @field:JsonName("setupComplete")
    val setupComplete: Boolean,
    @field:JsonName("status")
    val status: String,
    @field:JsonName("connected")
    val connected: Long,
)
