/*
 * Nightlight state mapped from JSON by Gson; active, brightness and color each default to null
 * when their key is absent.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketNightlight(
    @field:SerializedName("active")
    val active: Boolean? = null,
    @field:SerializedName("brightness")
    val brightness: Int? = null,
    @field:SerializedName("color")
    val color: String? = null,
)
