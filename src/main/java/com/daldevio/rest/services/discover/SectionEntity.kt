package com.daldevio.rest.services.discover

import unnamed.FieldName

/**
 * groupdId holds the value of the groups key, and title may be null.
 */
data class SectionEntity(
    @FieldName("id")
    val id: String,
    @FieldName("sequence")
    val sequence: Int,
    @FieldName("type")
    val type: String,
    @FieldName("title")
    val title: String?,
    @FieldName("groups")
    val groupdId: String?
)
