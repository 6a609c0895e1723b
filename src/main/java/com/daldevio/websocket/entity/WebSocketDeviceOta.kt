/*
 * Gson-mapped OTA progress; its var fields can be reassigned after parsing.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDeviceOta(
    @SerializedName("status") var status: String? = null,
    @SerializedName("percent") var percent: Int? = null
)
