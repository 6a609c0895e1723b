/*
 * Holds one video card parsed by Gson, each property bound to the snake_case JSON key in its
 * @SerializedName; only the action may be null.
 */
package com.daldevio.rest.services.discover

import com.google.gson.annotations.SerializedName

data class VideoCardEntity(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("duration") val duration: String,
    @SerializedName("thumbnail_url") val thumbnailUrl: String,
    @SerializedName("video_url") val videoUrl: String,
    @SerializedName("sequence") val sequence: Int,
    @SerializedName("action") val action: ActionEntity?
)
