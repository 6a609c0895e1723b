package com.daldevio.scheduling.intuitiveschedules.setup

import java.time.LocalTime

/**
 * One existing schedule that overlaps the one being set up: the days they share and its times.
 */
data class ScheduleConflict(
    val days: Set<Int>,
    val startTime: LocalTime,
    val endTime: LocalTime,
)
