package unnamed

import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem

object ScheduleListUtils {

    /**
     * One row per schedule of the diffuser; a row already shown for the same id keeps its loading
     * flag.
     */
    fun merge(schedules: List<DiffuserSchedule>, current: List<ScheduleItem>?): List<ScheduleItem> =
        schedules.map { schedule ->
            ScheduleItem(
                scheduleEntity = schedule,
                isLoading = current?.find { it.scheduleEntity.scheduleId == schedule.scheduleId }?.isLoading ?: false
            )
        }
}
