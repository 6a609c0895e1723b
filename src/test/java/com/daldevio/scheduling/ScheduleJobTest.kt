/*
 * Runs two schedule set-up use cases against an in-memory DeviceSchedulesRepository, which checks
 * findConflictingSchedules before it stores anything. The first schedule goes through
 * ISCreateScheduleV3UseCase, and the stored schedule comes back in its Value. The second,
 * overlapping one goes through ISCreateScheduleUseCase for slot 1. There the repository throws
 * ScheduleSetupConflictsException, and the use case is expected to emit a ConflictsResponse while
 * the stored list stays unchanged. The order matters: the clash exists only because the morning
 * schedule is stored first.
 */
package com.daldevio.scheduling

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.ConflictingTimerTimestamp
import com.daldevio.datasources.entity.ScheduleSetupConflictsException
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import com.daldevio.scheduling.common.utility.findConflictingSchedules
import com.daldevio.scheduling.intuitiveschedules.setup.ISCreateScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ISCreateScheduleV3UseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ISSaveScheduleBaseUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleConflict
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupConflicts
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import java.time.LocalTime
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Creating a schedule through the set-up use cases: it is listed, and an overlapping one is refused. */
class ScheduleJobTest {

    /** A device's schedules kept in memory; an overlapping one is refused as the server does. */
    private class DeviceSchedules : DeviceSchedulesRepository {
        /**
         * Kept in insertion order; its size also serves as the next V3 id.
         */
        val schedules = mutableListOf<DiffuserSchedule>()

        /**
         * Checks the new schedule against everything stored and throws without storing on any
         * overlap; otherwise it stores and returns a copy that carries the given id.
         */
        private fun add(id: String, schedule: DiffuserSchedule): DiffuserSchedule {
            val conflicts = schedule.findConflictingSchedules(schedules)
            if (conflicts.isNotEmpty()) throw ScheduleSetupConflictsException(conflicts)
            return schedule.copy(scheduleId = id).also { schedules += it }
        }

        /**
         * Ids come from the current count, so the first create gets "0" and the second "1".
         */
        override suspend fun createScheduleV3(deviceId: String, scheduleEntity: DiffuserSchedule) =
            add("${schedules.size}", scheduleEntity)

        /**
         * Stores under the caller's slot id; a conflict propagates as the exception from add, so
         * the null timestamp is returned only on success.
         */
        override suspend fun createSchedule(deviceId: String, scheduleId: String, scheduleEntity: DiffuserSchedule): ConflictingTimerTimestamp {
            add(scheduleId, scheduleEntity)
            return ConflictingTimerTimestamp(null)
        }

        /**
         * The test never calls these; updateSchedule throws if it is ever reached.
         */
        override suspend fun getScheduleTemplates(deviceId: String, isOnboardingFlow: Boolean) = emptyList<ScheduleTemplate>()
        override suspend fun updateSchedule(deviceId: String, scheduleEntity: DiffuserSchedule) = error("not used")
        override suspend fun deleteSchedule(deviceId: String, scheduleId: String) = Unit
        override suspend fun deleteAllSchedules(deviceId: String) = Unit
    }

    /**
     * Only days and times vary; intensity, light and bay are fixed so they cannot affect the
     * conflict check.
     */
    private fun setup(days: List<Int>, start: LocalTime, end: LocalTime) = ScheduleSetupEntity(
        days = days, startTime = start, endTime = end, intensity = FragranceIntensity.MEDIUM,
        lightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS, bayType = DiffuserBayType.FIRST_BAY,
    )

    @Test
    fun createdScheduleIsListedAndAnOverlappingOneIsRefused() = runBlocking {
        val device = DeviceSchedules()
        val morning = setup(listOf(1, 3), LocalTime.of(8, 0), LocalTime.of(10, 0))

        // filterIsInstance keeps only the Value emissions, and single() fails unless there is
        // exactly one.
        val created = ISCreateScheduleV3UseCase(device)
            .run(ISCreateScheduleV3UseCase.CreateScheduleV3Request("d1", morning)).toList()
            .filterIsInstance<Value<ISCreateScheduleV3UseCase.CreateScheduleV3Response>>().single()
            .responseValues.diffuserSchedule
        // The repository holds exactly the schedule the use case returned, with id "0".
        assertEquals(listOf(created), device.schedules)
        assertEquals(LocalTime.of(8, 0), created.startTime.asLocalTime())

        // Days 3 and 5, 09:30 to 11:00: it shares day 3 with the morning schedule and overlaps it
        // from 09:30 to 10:00.
        val clash = setup(listOf(3, 5), LocalTime.of(9, 30), LocalTime.of(11, 0))
        val response = ISCreateScheduleUseCase(device)
            .run(ISCreateScheduleUseCase.CreateScheduleRequest("d1", 1, clash)).toList()
            .filterIsInstance<Value<ISSaveScheduleBaseUseCase.ConflictsResponse>>().single()
            .responseValues.conflicts as ScheduleSetupConflicts.ScheduleConflicts
        // Still one schedule: the refused add stored nothing.
        assertEquals(1, device.schedules.size)
        // Only day 3 is shared, so one conflict is reported, with the existing schedule's 08:00 to
        // 10:00 range rather than the new one's.
        assertEquals(
            listOf(ScheduleConflict(setOf(3), LocalTime.of(8, 0), LocalTime.of(10, 0))),
            response.findConflicts(clash),
        )
    }
}
