/*
 * Gson reads one horizontal card from JSON, holding both image and icon URLs and an optional
 * ActionEntity.
 */
package com.daldevio.rest.services.discover

import com.google.gson.annotations.SerializedName

/**
 * Only location and action are nullable, and both URLs are non-null types.
 */
data class HorizontalCardEntity(
        @SerializedName("id") val id: String,
        @SerializedName("sequence") val sequence: Int,
        @SerializedName("title") val title: String,
        @SerializedName("description") val description: String,
        @SerializedName("image_url") val imageUrl: String,
        @SerializedName("icon_url") val iconUrl: String,
        @SerializedName("display_location") val location: String?,
        @SerializedName("action") val action: ActionEntity?
)
