package com.daldevio.rest.services.schedules

import unnamed.rdf

/**
 * Every field is non-null; start, end and intensity stay raw strings, unparsed.
 */
data class ScheduleTemplateResponseEntity(
    @rdf("nightlight") val nightlight: ScheduleNightlightEntity,
    @rdf("start") val start: String,
    @rdf("end") val end: String,
    @rdf("days") val days: List<Int>,
    @rdf("intensity") val intensity: String,
    @rdf("name") val name: String,
    @rdf("imageURL") val imageURL: String
)
