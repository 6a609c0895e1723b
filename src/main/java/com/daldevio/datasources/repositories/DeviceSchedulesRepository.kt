/*
 * Declares suspending schedule calls for one device. They cover loading templates, creating,
 * updating and deleting schedules, deleting all schedules, and a V3 create that returns a
 * DiffuserSchedule.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.ConflictingTimerTimestamp
import com.daldevio.datasources.entity.ScheduleSetupConflictsException
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule

interface DeviceSchedulesRepository {

    suspend fun getScheduleTemplates(
        deviceId: String,
        isOnboardingFlow: Boolean
    ): List<ScheduleTemplate>

    @Throws(ScheduleSetupConflictsException::class)
    suspend fun createSchedule(deviceId: String, scheduleId: String, scheduleEntity: DiffuserSchedule): ConflictingTimerTimestamp?

    @Throws(ScheduleSetupConflictsException::class)
    suspend fun updateSchedule(deviceId: String, scheduleEntity: DiffuserSchedule): ConflictingTimerTimestamp?

    suspend fun deleteSchedule(deviceId: String, scheduleId: String)

    suspend fun deleteAllSchedules(deviceId: String)

    /**
     * Unlike createSchedule, this takes no separate scheduleId. It returns a DiffuserSchedule
     * rather than a nullable conflict timestamp.
     */
    suspend fun createScheduleV3(
        deviceId: String,
        scheduleEntity: DiffuserSchedule
    ): DiffuserSchedule
}
