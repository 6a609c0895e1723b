package com.daldevio.rest.services.schedules

import unnamed.rdf

/**
 * conflictingTimerEnd is nullable, and nothing here ties it to success being false.
 */
data class ScheduleSetupResponseEntity(
        @rdf("success") val success: Boolean,
        @rdf("conflictingTimerEnd") val conflictingTimerEnd: Long?
)
