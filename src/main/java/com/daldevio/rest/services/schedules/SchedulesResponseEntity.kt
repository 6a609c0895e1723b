package com.daldevio.rest.services.schedules

import unnamed.rdf

/**
 * Nullable list: callers must handle null as well as empty.
 */
data class SchedulesResponseEntity(@rdf("schedules") val schedules: List<ScheduleResponseEntity>?)
