package com.daldevio.websocket.entity

import unnamed.wpb

/**
 * Matches WebSocketTimerRecordV1 field for field, except intensity is a String rather than an Int.
 */
data class WebSocketTimerRecordV2(
    @wpb("bay") val bay: Int,
    @wpb("start") val start: Long,
    @wpb("end") val end: Long? = null,
    @wpb("intensity") val intensity: String,
)
