package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * Unlike schedules, the list and its entries are declared non-null.
 */
data class SchedulesTemplatesResponseEntity(
    @hba("templates")
    val templates: List<ScheduleTemplateResponseEntity>
)
