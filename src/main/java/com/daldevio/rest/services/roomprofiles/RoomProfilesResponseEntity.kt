/*
 * Gson-read response with an image URL, name, type and nested measurement lists; every field is
 * nullable and stays null when its key is absent.
 */
package com.daldevio.rest.services.roomprofiles

import com.google.gson.annotations.SerializedName

data class RoomProfilesResponseEntity(
        @field:SerializedName("imageUrl") val imageUrl: String?=null,
        @field:SerializedName("name") val name: String?=null,
        @field:SerializedName("type") val type: String?=null,
        @field:SerializedName("measurements") val measurements: RoomProfileMeasurementsResponseEntity?=null
)
