package com.daldevio.rest.services.schedules

import unnamed.wpb

/**
 * Every field is nullable without a default, so callers pass all eight, null included.
 */
data class UpdateScheduleRequestEntityV2(
    @wpb("name")
    val name: String?,
    @wpb("bay")
    val bay: Int?,
    @wpb("start")
    val start: String?,
    @wpb("end")
    val end: String?,
    @wpb("intensity")
    val intensity: String?,
    @wpb("days")
    val days: List<Int>?,
    @wpb("nightlight")
    val nightlight: NightlightRequestEntity?,
    @wpb("disableUntil")
    val disableUntil: Long?
)
