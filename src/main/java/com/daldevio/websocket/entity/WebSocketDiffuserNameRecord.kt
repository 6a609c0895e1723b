/*
 * Gson-mapped name and type pair; unlike the other entities, neither field is nullable or
 * defaulted.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketDiffuserNameRecord(
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String
)
