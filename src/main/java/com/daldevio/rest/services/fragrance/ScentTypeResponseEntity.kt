/*
 * Pairs a scent type's display name with its icon URL from JSON.
 */
package com.daldevio.rest.services.fragrance

import com.google.gson.annotations.SerializedName

data class ScentTypeResponseEntity(
    @SerializedName("name") val name: String,
    @SerializedName("iconUrl") val iconUrl: String
)
