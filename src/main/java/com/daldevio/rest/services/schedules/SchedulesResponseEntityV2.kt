package com.daldevio.rest.services.schedules

import unnamed.wpb

/**
 * Same shape as the V1 response but holds ScheduleResponseEntityV2 elements; still nullable.
 */
data class SchedulesResponseEntityV2(
    @wpb("schedules")
    val schedules: List<ScheduleResponseEntityV2>?
)
