/*
 * Holds schedules keyed by id, where a null value marks an empty slot, together with the time zone
 * used for all time checks. The filtered map, counts and null check are computed once at
 * construction from the map passed in. Lookups and selections read only the non-null schedules.
 * Parcel support writes the entry count, then for each entry its key, a 0/1 presence flag and the
 * schedule, then the time zone; CREATOR reads them back in that same order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DeviceSetupUtility
import java.time.LocalDate
import java.time.LocalTime
import java.util.TimeZone

/**
 * Diffuser schedules keyed by schedule id, observed in [timezone].
 * Entries without a schedule are empty slots.
 */
data class DiffuserScheduling(
    val schedules: Map<String, DiffuserSchedule?> = mapOf(),
    val timezone: TimeZone = TimeZone.getTimeZone("America/Denver"),
) : Parcelable {

    /**
     * The unchecked cast holds because every null value has been filtered out.
     */
    @Suppress("UNCHECKED_CAST")
    val activeSchedules: Map<String, DiffuserSchedule> =
        schedules.filterValues { it != null } as Map<String, DiffuserSchedule>

    /**
     * Example: {"1" to s, "2" to null} gives activeCount 1, count 2 and allNonNull false. An empty
     * map gives 0, 0 and true.
     */
    val activeCount: Int = activeSchedules.size
    val count: Int = schedules.size
    val allNonNull: Boolean = schedules.all { it.value != null }

    override fun describeContents(): Int = 0

    /**
     * Any change to the field order here must be matched in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(schedules.size)
        schedules.forEach { (key, schedule) ->
            dest.writeString(key)
            // The flag tells the reader whether schedule data follows: 0 means an empty slot with
            // nothing more written.
            if (schedule == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                schedule.writeToParcel(dest, flags)
            }
        }
        // The time zone comes last, after all entries.
        dest.writeSerializable(timezone)
    }

    /**
     * The earliest schedule, by start time, that runs today and has not started yet at the time
     * given by [DeviceSetupUtility.getCurrentTime] in [timezone]; null if there is none.
     */
    fun currentSchedule(): DiffuserSchedule? {
        val currentTime = DeviceSetupUtility.getCurrentTime(timezone)

        return activeSchedules.values
            .filter { schedule ->
                // Day index with Sunday as 0
                val today = currentTime.dayOfWeek.value % 7
                val nextStart = schedule.nextOccurrence(timezone).first
                // Epoch seconds. A negative or future activeSince excludes the schedule.
                val nowSeconds = System.currentTimeMillis() / 1000
                // A schedule must run today, start after the current time and already be active.
                // Survivors are ordered by compareSchedules, so the earliest hour:minute wins.
                schedule.days.contains(today) && currentTime.isBefore(nextStart) &&
                    schedule.activeSince in 0L..nowSeconds
            }
            .sortedWith { left: DiffuserSchedule, right: DiffuserSchedule ->
                compareSchedules(left, right)
            }
            .firstOrNull()
    }

    /**
     * Scans the keys in reverse iteration order and returns the last empty slot's key as an Int.
     * Example: keys "1", "2", "3" with "2" and "3" null gives 3. The result is null if there is no
     * empty slot or that key is not numeric.
     */
    fun firstScheduleKey(): Int? =
        schedules.keys
            .reversed()
            .firstOrNull { schedules[it] == null }
            ?.toIntOrNull()

    /**
     * Keeps schedules for this bay that are disabled until set and whose next weekday is among
     * their days, then takes the one ScheduleComparator puts first.
     */
    fun scheduleForBay(bay: DiffuserBayType): DiffuserSchedule? {
        return activeSchedules.values
            .filter { it.bayType == bay }
            .filter { schedule ->
                schedule.isDisabledUntilSet &&
                    schedule.days.contains(schedule.nextDayOfWeek?.let { dayOfWeekToIndex(it) })
            }
            .sortedWith(ScheduleComparator())
            .firstOrNull()
    }

    /**
     * A diffuser controller pins the entry to its scheduleId and gives null if that id is missing
     * or an empty slot. Any other controller gets the first non-null entry in iteration order that
     * is active now.
     */
    fun findActiveEntry(activeController: ActiveController): Pair<String, DiffuserSchedule>? {
        return when (activeController) {
            is ActiveDiffuserController -> {
                val scheduleId = activeController.scheduleId
                val controlledSchedule = getScheduleById(scheduleId) ?: return null
                scheduleId to controlledSchedule
            }
            else -> activeSchedules.entries
                .firstOrNull { (_, value) ->
                    value.isActiveNow(timezone)
                }
                ?.let { entry -> entry.key to entry.value }
        }
    }

    /**
     * An id mapped to an empty slot gives null, the same as an unknown id.
     */
    fun getScheduleById(scheduleId: String): DiffuserSchedule? {
       return activeSchedules[scheduleId]
    }

    fun containsSchedule(scheduleId: String): Boolean {
        return activeSchedules.containsKey(scheduleId)
    }

    /**
     * Orders schedules by how far ahead their next weekday lies from today, then by start hour
     * and minute. A weekday earlier than today, or today with a start time already passed,
     * counts a week later.
     */
    private inner class ScheduleComparator : Comparator<DiffuserSchedule> {
        override fun compare(left: DiffuserSchedule, right: DiffuserSchedule): Int {
            fun DiffuserSchedule.normalizeDiffuserScheduleOffset(): Int {
                val today = dayOfWeekToIndex(LocalDate.now(timezone.toZoneId()).dayOfWeek)
                // A missing next weekday counts as index 0.
                var dayOfWeek = nextDayOfWeek?.let { dayOfWeekToIndex(it) } ?: 0
                // A start time equal to the current time still counts as today.
                if (dayOfWeek < today ||
                    today == dayOfWeek && startTime.time.isBefore(LocalTime.now(timezone.toZoneId()))) {
                    dayOfWeek += 7
                }
                val hour = startTime.hour
                val minute = startTime.minute
                // Example: today 3, next weekday 1 at 09:05 becomes 8 and then 80905. Weekday 4 at
                // 14:30 gives 41430, so it sorts first.
                val key = "%d%02d%02d".format(dayOfWeek, hour, minute)
                return key.toInt()
            }

            val idx = left.normalizeDiffuserScheduleOffset()
            val idx1 = right.normalizeDiffuserScheduleOffset()

            return compareValues(idx, idx1)
        }
    }

    companion object CREATOR : Parcelable.Creator<DiffuserScheduling> {
        override fun createFromParcel(parcel: Parcel): DiffuserScheduling {
            val count = parcel.readInt()
            // The LinkedHashMap keeps entries in parcel order. readString can return null, so the
            // keys are typed String? until the cast.
            val schedules = LinkedHashMap<String?, DiffuserSchedule?>(count).apply {
                for (i in 0..<count) {
                    set(
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else DiffuserSchedule.createFromParcel(parcel)
                    )
                }
            }
            // Read last, mirroring writeToParcel.
            val timeZone = parcel.readSerializable() as TimeZone

            @Suppress("UNCHECKED_CAST")
            return DiffuserScheduling(schedules as Map<String, DiffuserSchedule?>, timeZone)
        }

        override fun newArray(size: Int): Array<out DiffuserScheduling?> {
            return arrayOfNulls(size)
        }

        /**
         * Orders schedules by start hour, then by start minute.
         */
        private fun compareSchedules(left: DiffuserSchedule, right: DiffuserSchedule): Int {
            return (left.startTime.hour - right.startTime.hour).let {
                if (it == 0) left.startTime.minute - right.startTime.minute
                else it
            }
        }
    }
}
