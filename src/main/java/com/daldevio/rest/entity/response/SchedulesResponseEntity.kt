package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * Both the list and each entry may be null, so callers must handle both.
 */
data class SchedulesResponseEntity(
    @hba("schedules")
    val schedules: List<ScheduleResponseEntity?>?
)
