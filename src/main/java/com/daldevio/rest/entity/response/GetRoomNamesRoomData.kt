/*
 * One room entry in the room names reply: legacy flag, type and name.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class GetRoomNamesRoomData(
    @SerializedName("legacy") val legacy: Boolean,
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
)
