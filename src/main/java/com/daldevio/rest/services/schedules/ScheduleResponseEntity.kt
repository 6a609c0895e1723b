package com.daldevio.rest.services.schedules

import com.daldevio.rest.services.devicedata.DeviceResponseNightlightEntity
import unnamed.rdf

/**
 * number, disableUntil and id default to null and may be omitted; days is an object, unlike the
 * request's list.
 */
data class ScheduleResponseEntity(
        @rdf("number") val number: Int? = null,
        @rdf("bay") val bay: Int,
        @rdf("days") val days: ScheduleDaysEntity,
        @rdf("end") val end: String,
        @rdf("intensity") val intensity: String,
        @rdf("name") val name: String?,
        @rdf("nightlight") val nightlight: DeviceResponseNightlightEntity?,
        @rdf("start") val start: String,
        @rdf("disableUntil") val disableUntil: Long? = null,
        @rdf("id") val id: String? = null
)
