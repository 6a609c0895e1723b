package com.daldevio.rest.services.schedules

import unnamed.wpb

/**
 * The list is nullable, so callers must treat null apart from empty.
 */
data class SchedulesResponseEntityV1(
    @wpb("schedules")
    val schedules: List<ScheduleResponseEntityV1>?
)
