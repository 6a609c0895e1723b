/*
 * Gson-mapped away-mode state; every field defaults to null, so a missing key stays null.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketAwayMode(
    @SerializedName("away")
    val away: Boolean? = null,

    @SerializedName("enabled")
    val enabled: Boolean? = null,

    @SerializedName("latestAwayEvent")
    val latestAwayEvent: String? = null,
)
