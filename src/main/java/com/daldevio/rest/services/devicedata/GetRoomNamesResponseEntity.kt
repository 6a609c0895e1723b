/*
 * Maps the room-names response; Gson does not enforce the non-null Kotlin types, so a missing key
 * can still leave null.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class GetRoomNamesResponseEntity(
    @SerializedName("success") val success: Boolean?,
    @SerializedName("includedLegacy") val includedLegacy: Boolean,
    @SerializedName("roomNames") val roomNameData: List<GetRoomNamesRoomData>
)
