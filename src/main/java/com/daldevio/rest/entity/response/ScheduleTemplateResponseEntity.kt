package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * All fields are non-nullable, and nothing here validates the start, end or days values.
 */
data class ScheduleTemplateResponseEntity(
    @hba("nightlight")
    val nightlight: ScheduleNightlightEntity,
    @hba("start")
    val start: String,
    @hba("end")
    val end: String,
    @hba("days")
    val days: List<Int>,
    @hba("intensity")
    val intensity: Int,
    @hba("name")
    val name: String,
    @hba("imageURL")
    val imageURL: String
)
