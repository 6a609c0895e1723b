/*
 * Request body carrying appKey, userId and channelId strings, serialized under identical JSON
 * keys.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class AcousticRequestEntity(
    @SerializedName("appKey") val appKey: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("channelId") val channelId: String
)
