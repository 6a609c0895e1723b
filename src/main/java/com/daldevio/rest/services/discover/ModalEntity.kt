/*
 * Holds one modal item that Gson reads from JSON. Each property is bound by @SerializedName to its
 * snake_case key, and the media and action fields are nullable.
 */
package com.daldevio.rest.services.discover

import com.google.gson.annotations.SerializedName

/**
 * The display_location key is stored in location. imageUrl, videoUrl, videoType and action are the
 * only nullable properties.
 */
data class ModalEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("sequence")
    val sequence: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("video_url")
    val videoUrl: String?,
    @SerializedName("video_type")
    val videoType: String?,
    @SerializedName("display_location")
    val location: String,
    @SerializedName("foreground_color")
    val foregroundColor: String,
    @SerializedName("action")
    val action: ActionEntity?
)
