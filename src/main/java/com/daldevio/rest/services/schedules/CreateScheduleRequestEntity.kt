package com.daldevio.rest.services.schedules

import unnamed.rdf

/**
 * Days go out as a list of ints, unlike the per-weekday flags in ScheduleResponseEntity.
 */
data class CreateScheduleRequestEntity(
        @rdf("name") val name: String?,
        @rdf("bay") val bay: Int,
        @rdf("start") val start: String,
        @rdf("end") val end: String,
        @rdf("intensity") val intensity: String,
        @rdf("days") val days: List<Int>,
        @rdf("nightlight") val nightlight: NightlightRequestEntity?,
        @rdf("disableUntil") val disableUntil: Long
)
