/*
 * Gson fills these nullable fields from the JSON keys named in @SerializedName, and a missing key
 * leaves its field null.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDeviceActiveState(
    @SerializedName("activeBay")
    val activeBay: Int? = null,
    @SerializedName("activeBayIntensity")
    val activeBayIntensity: Int? = null,
    @SerializedName("activeNightlight")
    val activeNightlight: WebSocketNightlight? = null
)
