/*
 * One entry of the roomNames array, with three JSON fields mapped by name.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class GetRoomNamesRoomData(
    @SerializedName("legacy") val legacy: Boolean,
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String
)
