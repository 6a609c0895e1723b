package com.daldevio.websocket.entity

import unnamed.wpb

/**
 * Start and end stay unparsed strings here; only name, id, nightlight and disableUntil may be
 * omitted.
 */
data class WebSocketScheduleRecordV1(
    @wpb("number") val number: Int,
    @wpb("name") val name: String? = null,
    @wpb("id") val id: String? = null,
    @wpb("nightlight") val nightlight: WebSocketNightlight? = null,
    @wpb("disableUntil") val disableUntil: Long? = null,
    @wpb("bay") val bay: Int,
    @wpb("days") val days: WebSocketScheduleDays,
    @wpb("start") val start: String,
    @wpb("end") val end: String,
    @wpb("intensity") val intensity: Int,
)
