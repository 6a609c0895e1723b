package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.JsonField

/**
 * Both media URLs default to null, so either or both may be absent; every other field has no
 * default and must be supplied.
 */
data class HeaderDetailsEntity(
    @JsonField("image_url")
    val imageUrl: String? = null,
    @JsonField("video_url")
    val videoUrl: String? = null,
    @JsonField("width")
    val width: Int,
    @JsonField("height")
    val height: Int,
    @JsonField("is_framed")
    val isFramed: Boolean,
    @JsonField("back_navigation_arrow_color")
    val backNavigationArrowColor: String,
    @JsonField("back_navigation_arrow_background_color")
    val backNavigationArrowBackgroundColor: String,
    @JsonField("back_navigation_arrow_background_color_opacity")
    val backNavigationArrowBackgroundColorOpacity: Double
)
