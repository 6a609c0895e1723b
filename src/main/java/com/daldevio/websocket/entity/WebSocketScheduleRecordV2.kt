package com.daldevio.websocket.entity

import unnamed.wpb

/**
 * number, bay, days, start, end and intensity have no defaults and must be supplied; the other
 * fields may be omitted and default to null.
 */
data class WebSocketScheduleRecordV2(
    @wpb("number") val number: Int,
    @wpb("name") val name: String? = null,
    @wpb("id") val id: String? = null,
    @wpb("nightlight") val nightlight: WebSocketNightlight? = null,
    @wpb("disableUntil") val disableUntil: Long? = null,
    @wpb("bay") val bay: Int,
    @wpb("days") val days: WebSocketScheduleDays,
    @wpb("start") val start: String,
    @wpb("end") val end: String,
    @wpb("intensity") val intensity: String,
)
