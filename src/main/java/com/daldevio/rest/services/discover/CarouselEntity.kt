/*
 * Gson reads one carousel item from JSON by the annotated keys, nesting an optional ActionEntity
 * under action.
 */
package com.daldevio.rest.services.discover

import com.google.gson.annotations.SerializedName

/**
 * sequence is a plain Int, while the media URLs, location and action may be null.
 */
data class CarouselEntity(
        @SerializedName("id") val id: String,
        @SerializedName("sequence") val sequence: Int,
        @SerializedName("title") val title: String,
        @SerializedName("description") val description: String,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("video_url") val videoUrl: String?,
        @SerializedName("display_location") val location: String?,
        @SerializedName("action") val action: ActionEntity?
)
