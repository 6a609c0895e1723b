package com.daldevio.rest.entity.request

import unnamed.hba

/**
 * The hba key for isActive is "active"; the other keys match their property names.
 */
data class SetNightlightRequestEntity(
    @field:hba("controller")
    val controller: String,
    @field:hba("active")
    val isActive: Boolean,
    @field:hba("color")
    val color: String,
    @field:hba("brightness")
    val brightness: Int
)
