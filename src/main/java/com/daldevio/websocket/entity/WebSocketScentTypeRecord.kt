/*
 * Gson-mapped pair of a scent type's name and its icon URL string.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketScentTypeRecord(
    @SerializedName("name") val name: String,
    @SerializedName("iconUrl") val iconUrl: String
)
