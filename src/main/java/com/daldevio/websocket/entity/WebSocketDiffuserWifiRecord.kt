/*
 * Holds a diffuser's Wi-Fi network name and signal strength, both as strings.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDiffuserWifiRecord (
    @SerializedName ("ssid") val ssid: String,
    @SerializedName ("rssi") val rssi: String,

)
