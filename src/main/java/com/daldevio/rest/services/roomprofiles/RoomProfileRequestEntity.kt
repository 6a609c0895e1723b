/*
 * Request body with a required name and type plus optional numeric size and height, each mapped by
 * Gson to a JSON key of the same name.
 */
package com.daldevio.rest.services.roomprofiles

import com.google.gson.annotations.SerializedName
import androidx.annotation.Nullable

data class RoomProfileRequestEntity(
    @field:SerializedName("name") val name: String,
    @field:SerializedName("type") val type: String,
    @field:Nullable @field:SerializedName("size") val size: Long?,
    @field:Nullable @field:SerializedName("height") val height: Long?
)
