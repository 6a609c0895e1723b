/*
 * Describes header media and the styling of its back-navigation arrow as read from JSON; the image
 * and video URLs are both optional and default to null.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

/**
 * Width and height are plain Ints with no unit given here; the opacity is a separate Double that
 * goes with the background colour string.
 */
data class HeaderDetailsEntity(
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("video_url")
    val videoUrl: String? = null,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("is_framed")
    val isFramed: Boolean,
    @SerializedName("back_navigation_arrow_color")
    val backNavigationArrowColor: String,
    @SerializedName("back_navigation_arrow_background_color")
    val backNavigationArrowBackgroundColor: String,
    @SerializedName("back_navigation_arrow_background_color_opacity")
    val backNavigationArrowBackgroundColorOpacity: Double
)
