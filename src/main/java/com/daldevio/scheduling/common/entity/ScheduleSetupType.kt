/*
 * Two constants that tell creating a schedule apart from updating an existing one.
 */
package com.daldevio.scheduling.common.entity

enum class ScheduleSetupType {
    CREATE_SCHEDULE,
    UPDATE_SCHEDULE
}
