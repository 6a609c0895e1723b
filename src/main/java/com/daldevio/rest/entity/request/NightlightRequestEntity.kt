package com.daldevio.rest.entity.request

import unnamed.FieldName

/**
 * All fields are non-null; color format and brightness range aren't checked here.
 */
data class NightlightRequestEntity(
    @FieldName("active") val active: Boolean,
    @FieldName("color") val color: String,
    @FieldName("brightness") val brightness: Int
)
