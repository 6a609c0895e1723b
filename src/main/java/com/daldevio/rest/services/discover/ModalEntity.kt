package com.daldevio.rest.services.discover

import unnamed.FieldName

/**
 * Media fields and action may be null; location is read from the display_location key and cannot
 * be null here.
 */
data class ModalEntity(
    @FieldName("id")
    val id: String,
    @FieldName("sequence")
    val sequence: Int,
    @FieldName("title")
    val title: String,
    @FieldName("description")
    val description: String,
    @FieldName("image_url")
    val imageUrl: String?,
    @FieldName("video_url")
    val videoUrl: String?,
    @FieldName("video_type")
    val videoType: String?,
    @FieldName("display_location")
    val location: String,
    @FieldName("foreground_color")
    val foregroundColor: String,
    @FieldName("action")
    val action: ActionEntity?
)
