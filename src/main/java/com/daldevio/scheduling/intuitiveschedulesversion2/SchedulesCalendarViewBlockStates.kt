package com.daldevio.scheduling.intuitiveschedulesversion2

/**
 * State of a schedule block in the schedules calendar view:
 * saved schedule, unsaved schedule, overlapping schedule
 */
enum class SchedulesCalendarViewBlockStates {
    /**
     * Declaration order fixes ordinal values; reordering changes ordinal-based comparisons.
     */
    SAVED_SCHEDULE,
    UNSAVED_SCHEDULE,
    OVERLAPPING_SCHEDULE
}
