package com.daldevio.rest.services.schedules

import unnamed.rdf

/**
 * Same fields as ScheduleNightlightEntity in a different order, so positional construction and
 * destructuring differ.
 */
data class NightlightRequestEntity(
        @rdf("active") val active: Boolean,
        @rdf("color") val color: String,
        @rdf("brightness") val brightness: Int
)
