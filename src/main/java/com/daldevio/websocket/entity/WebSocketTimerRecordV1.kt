package com.daldevio.websocket.entity

import unnamed.wpb

/**
 * end defaults to null, so a timer may carry no end time; intensity here is an Int.
 */
data class WebSocketTimerRecordV1(
    @wpb("bay") val bay: Int,
    @wpb("start") val start: Long,
    @wpb("end") val end: Long? = null,
    @wpb("intensity") val intensity: Int,
)
