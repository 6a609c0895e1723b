package com.daldevio.rest.services.schedules

import unnamed.rdf

/**
 * Every field is nullable but has no default, so callers must pass each one, even null.
 */
data class UpdateScheduleRequestEntity(
    @rdf("name") val name: String?,
    @rdf("bay") val bay: Int?,
    @rdf("start") val start: String?,
    @rdf("end") val end: String?,
    @rdf("intensity") val intensity: String?,
    @rdf("days") val days: List<Int>?,
    @rdf("nightlight") val nightlight: NightlightRequestEntity?,
    @rdf("disableUntil") val disableUntil: Long?
)
