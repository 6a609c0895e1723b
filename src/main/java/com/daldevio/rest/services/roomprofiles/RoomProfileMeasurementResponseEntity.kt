/*
 * One labelled measurement entry as read by Gson, with numeric id and string value; every field is
 * nullable and defaults to null.
 */
package com.daldevio.rest.services.roomprofiles

import com.google.gson.annotations.SerializedName

data class RoomProfileMeasurementResponseEntity(
    @field:SerializedName("id") val id: Long? = null,
    @field:SerializedName("label") val label: String? = null,
    @field:SerializedName("value") val value: String? = null
)
