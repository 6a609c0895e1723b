/*
 * Gson-mapped lists of note names, grouped under the JSON keys top, middle and bottom.
 */
package com.daldevio.websocket.entity

import com.google.gson.annotations.SerializedName

data class WebSocketScentNotesRecord(
    @SerializedName("top") val top: List<String>,
    @SerializedName("middle") val middle: List<String>,
    @SerializedName("bottom") val bottom: List<String>,
)
