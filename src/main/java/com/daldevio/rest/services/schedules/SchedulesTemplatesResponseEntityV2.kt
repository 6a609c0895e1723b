package com.daldevio.rest.services.schedules

import unnamed.wpb

/**
 * Unlike the schedules responses, the templates list is declared non-nullable.
 */
data class SchedulesTemplatesResponseEntityV2(
    @wpb("templates")
    val templates: List<ScheduleTemplateResponseEntityV2>
)
