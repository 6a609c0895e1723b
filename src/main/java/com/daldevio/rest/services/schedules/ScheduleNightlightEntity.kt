package com.daldevio.rest.services.schedules

import unnamed.rdf

/**
 * Same fields as NightlightRequestEntity, but active comes last, so positional use differs.
 */
data class ScheduleNightlightEntity(
        @rdf("color") val color: String,
        @rdf("brightness") val brightness: Int,
        @rdf("active") val active: Boolean
)
