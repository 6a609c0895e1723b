/*
 * Room names reply: `success` is nullable, so an absent key stays null, and each room entry maps
 * to GetRoomNamesRoomData.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

internal data class GetRoomNamesResponseEntity(
    @SerializedName("success") val success: Boolean?,
    @SerializedName("includedLegacy") val includedLegacy: Boolean,
    @SerializedName("roomNames") val roomNameData: List<GetRoomNamesRoomData>,
)
