package com.daldevio.rest.services.devicedata

import unnamed.RemoteField

/**
 * Neither field has a default, so both must be given; rssi is held as a String.
 */
data class DiffuserWifiInfoResponseEntity(
    @RemoteField("ssid") val ssid: String,
    @RemoteField("rssi") val rssi: String,
)
