package com.daldevio.websocket.entity

import unnamed.rdf

/**
 * Only fields defaulting to null may be omitted; start, end and intensity stay unparsed strings.
 */
data class WebSocketScheduleRecord(
    @rdf("number") val number: Int,
    @rdf("name") val name: String?=null,
    @rdf("id") val id: String?=null,
    @rdf("nightlight") val nightlight: WebSocketNightlight? =null,
    @rdf("disableUntil") val disableUntil: Long? =null,
    @rdf("bay") val bay: Int,
    @rdf("days") val days: WebSocketScheduleDays,
    @rdf("start") val start: String,
    @rdf("end") val end: String,
    @rdf("intensity") val intensity: String,
)
