package com.daldevio.rest.services.discover

import unnamed.FieldName

/**
 * Unlike ModalEntity, imageUrl is required here, while location (read from display_location) may
 * be null. Action is the only other nullable field.
 */
data class VerticalCardEntity(
    @FieldName("id")
    val id: String,
    @FieldName("sequence")
    val sequence: Int,
    @FieldName("title")
    val title: String,
    @FieldName("description")
    val description: String,
    @FieldName("image_url")
    val imageUrl: String,
    @FieldName("icon_url")
    val iconUrl: String,
    @FieldName("display_location")
    val location: String?,
    @FieldName("background_color")
    val backgroundColor: String,
    @FieldName("foreground_color")
    val foregroundColor: String,
    @FieldName("button_background_color")
    val buttonBackgroundColor: String,
    @FieldName("action")
    val action: ActionEntity?
)
