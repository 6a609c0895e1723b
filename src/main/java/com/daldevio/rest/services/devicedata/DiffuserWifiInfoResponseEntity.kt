/*
 * Gson model for the diffuser's Wi-Fi network name and its RSSI signal strength, both held as
 * strings.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DiffuserWifiInfoResponseEntity(
    @SerializedName("ssid") val ssid: String,
    @SerializedName("rssi") val rssi: String,
)
