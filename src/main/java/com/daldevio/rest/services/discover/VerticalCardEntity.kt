/*
 * Holds one vertical card that Gson reads from JSON, with each property bound by @SerializedName
 * to its key. It carries text, image and icon URLs, three color strings and an optional action.
 */
package com.daldevio.rest.services.discover

import com.google.gson.annotations.SerializedName

/**
 * Unlike ModalEntity, imageUrl is non-null here, while display_location, stored in location, is
 * nullable. Only location and action are nullable.
 */
data class VerticalCardEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("sequence")
    val sequence: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("icon_url")
    val iconUrl: String,
    @SerializedName("display_location")
    val location: String?,
    @SerializedName("background_color")
    val backgroundColor: String,
    @SerializedName("foreground_color")
    val foregroundColor: String,
    @SerializedName("button_background_color")
    val buttonBackgroundColor: String,
    @SerializedName("action")
    val action: ActionEntity?
)
