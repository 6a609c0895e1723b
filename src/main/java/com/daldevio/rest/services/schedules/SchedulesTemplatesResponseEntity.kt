package com.daldevio.rest.services.schedules

import unnamed.rdf

/**
 * Unlike schedules in SchedulesResponseEntity, templates is declared non-null here.
 */
data class SchedulesTemplatesResponseEntity(@rdf("templates") val templates: List<ScheduleTemplateResponseEntity>)
