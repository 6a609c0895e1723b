/*
 * Checks the scheduling rules on DiffuserSchedule values built by schedule(). It covers conflict
 * detection across days and past midnight, the thirty-minute length check, conflict reports for
 * set-up entities, snapping a selection beside a conflict, and the slot figures
 * GetInitialScheduleSetupDataUseCase derives. Most tests call these functions directly. setupData
 * instead runs the use case against a DeviceStateRepository built as a java.lang.reflect.Proxy
 * that answers only getHomeDiffuser.
 */
package com.daldevio.scheduling

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.scheduling.common.utility.adjustScheduleConflicts
import com.daldevio.scheduling.common.utility.findConflictingSchedules
import com.daldevio.scheduling.common.utility.isIntervalLargerThanThirtyMinutes
import com.daldevio.base.rx.Optional
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.toEmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserScheduling
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.scheduling.intuitiveschedules.setup.GetInitialScheduleSetupDataUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupConflicts
import io.reactivex.Single
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import com.daldevio.scheduling.intuitiveschedules.setup.toScheduleSetupEntity
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The schedule rules set-up rests on: over-midnight ranges, overlaps, snapping next to a conflict. */
class ScheduleRulesTest {

    /**
     * Times are parsed as "HH:mm"; a null id stands for a schedule not yet saved.
     */
    private fun schedule(id: String?, days: List<Int>, start: String, end: String) = DiffuserSchedule(
        scheduleId = id,
        startTime = DeviceScheduleTimeEntity(LocalTime.parse(start)),
        endTime = DeviceScheduleTimeEntity(LocalTime.parse(end)),
        days = days,
        fragranceIntensity = FragranceIntensity.MEDIUM,
        lightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
        bayType = DiffuserBayType.FIRST_BAY,
    )

    @Test
    fun overMidnightRangeReachesIntoTheNextDay() {
        // Ending before it starts, 23:00 to 01:00 on day 1 runs into the first hour of day 2.
        val lateMonday = schedule(null, listOf(1), "23:00", "01:00")
        val earlyTuesday = schedule("a", listOf(2), "00:30", "02:00")
        val tuesdayAfter = schedule("b", listOf(2), "01:00", "03:00")
        val earlyWednesday = schedule("c", listOf(3), "00:30", "02:00")

        // earlyTuesday (00:30) starts inside day 2's spill-over, which ends at 01:00. tuesdayAfter
        // starts at exactly 01:00, so it only touches and does not conflict. earlyWednesday is on
        // day 3, which the range never reaches.
        assertEquals(listOf(earlyTuesday), lateMonday.findConflictingSchedules(listOf(earlyTuesday, tuesdayAfter, earlyWednesday)))
        // 23:00 to 00:15 lasts 75 minutes, 23:50 to 00:10 only 20.
        assertTrue(schedule(null, listOf(1), "23:00", "00:15").isIntervalLargerThanThirtyMinutes())
        assertFalse(schedule(null, listOf(1), "23:50", "00:10").isIntervalLargerThanThirtyMinutes())
    }

    @Test
    fun overlapsNeedASharedDayAndTimeAndSkipTheEditedSchedule() {
        // The edited schedule is in the list too, but its own id "1" keeps it out of the result.
        val edited = schedule("1", listOf(1, 2), "08:00", "10:00")
        // It starts at exactly 10:00, where the edited one ends, so touching is not an overlap.
        val touching = schedule("2", listOf(1), "10:00", "12:00")
        val otherDay = schedule("3", listOf(4), "09:00", "11:00")
        // A single minute on a shared day, 09:59 to 10:00 on day 2, is enough to conflict.
        val overlapping = schedule("4", listOf(2), "09:59", "10:30")

        assertEquals(listOf(overlapping), edited.findConflictingSchedules(listOf(edited, touching, otherDay, overlapping)))

        // An end of midnight closes the day: 22:00-00:00 and 23:30-00:00 conflict on the shared day only.
        val evening = schedule("5", listOf(5, 6), "23:30", "00:00")
        // ScheduleConflicts holds the existing schedules, and findConflicts checks the new entity
        // for days 0 and 6 against them.
        val conflicts = ScheduleSetupConflicts.ScheduleConflicts(listOf(evening, touching))
            .findConflicts(schedule(null, listOf(0, 6), "22:00", "00:00").toScheduleSetupEntity())
        assertEquals(1, conflicts.size)
        assertEquals(setOf(6), conflicts.single().days)
        // The reported start is the existing schedule's 23:30, not the new 22:00.
        assertEquals(LocalTime.of(23, 30), conflicts.single().startTime)
    }

    @Test
    fun oneHourSelectionSnapsBesideAHalfHourConflict() {
        // A Monday selection from 10:00 to 11:00; both calls below start from this same unchanged
        // entity.
        val selection = schedule(null, listOf(1), "10:00", "11:00").toScheduleSetupEntity()
        var moved: Pair<LocalTime, LocalTime>? = null

        // The conflict covers the selection's start, so the start is moved to the conflict's end:
        // 10:30 to 11:00.
        selection.adjustScheduleConflicts(listOf(schedule("1", listOf(1), "09:00", "10:30"))) { s, e -> moved = s to e }
        assertEquals(LocalTime.of(10, 30) to LocalTime.of(11, 0), moved)

        // The conflict covers the selection's end, so the end is moved to the conflict's start:
        // 10:00 to 10:30.
        selection.adjustScheduleConflicts(listOf(schedule("2", listOf(1), "10:30", "12:00"))) { s, e -> moved = s to e }
        assertEquals(LocalTime.of(10, 0) to LocalTime.of(10, 30), moved)
    }

    /** The set-up data for a device whose schedule slots are as given (null = free slot). */
    private fun setupData(slots: Map<String, DiffuserSchedule?>) = runBlocking {
        // The slots map is keyed by slot number as a string, and null marks a free slot.
        val device = HomeDiffuser("d1", scheduling = DiffuserScheduling(slots))
        // Any call other than getHomeDiffuser fails the check, so the use case is shown to need
        // only that one call; the id it is given is ignored.
        val devices = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DeviceStateRepository::class.java)) { _, method, _ ->
            check(method.name == "getHomeDiffuser") { method.name }
            Single.just(Optional(device))
        } as DeviceStateRepository
        GetInitialScheduleSetupDataUseCase(devices)
            .run(GetInitialScheduleSetupDataUseCase.InitialSetupRequest("d1")).toList()
            .filterIsInstance<Value<GetInitialScheduleSetupDataUseCase.InitialSetupResponse>>().single().responseValues
    }

    @Test
    fun aNewScheduleTakesTheFirstFreeSlotAndNoneIsLeftWhenAllAreTaken() {
        // Only the names differ between these schedules; the times are all the same.
        fun named(name: String) = schedule(null, listOf(1), "08:00", "09:00").copy(scheduleName = name.toEmojiString())

        val someFree = setupData(mapOf("0" to named("Schedule 1"), "1" to null, "2" to named("Schedule 3"), "3" to null))
        // Slots "1" and "3" are free, and the first of them is expected.
        assertEquals(1, someFree.freeSlotIndex)
        assertEquals(4, someFree.allSchedulesCount)
        // With "Schedule 1" and "Schedule 3" taken, the expected number is 2; in the full case
        // below, 1 and 2 taken give 3.
        assertEquals(2, someFree.availableScheduleNumber)

        val full = setupData(mapOf("0" to named("Schedule 1"), "1" to named("Schedule 2")))
        // No slot is null, so there is no free index.
        assertNull(full.freeSlotIndex)
        assertEquals(3, full.availableScheduleNumber)
    }
}
