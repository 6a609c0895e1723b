package com.daldevio.rest.services.devicecontrol

import unnamed.rdf

/**
 * Brightness accepts any Int; this class places no range on it.
 */
data class SetNightlightRequestEntity(
    @field:rdf("controller")
    val controller: String,
    @field:rdf("active")
    val isActive: Boolean,
    @field:rdf("color")
    val color: String,
    @field:rdf("brightness")
    val brightness: Int
)
