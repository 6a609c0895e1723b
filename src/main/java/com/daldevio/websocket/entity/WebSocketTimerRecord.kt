package com.daldevio.websocket.entity

import unnamed.rdf

/**
 * Unlike schedules, start and end are Long here; end may be null.
 */
data class WebSocketTimerRecord(
    @rdf("bay") val bay: Int,
    @rdf("start") val start: Long,
    @rdf("end") val end: Long? =null,
    @rdf("intensity") val intensity: String,
)
