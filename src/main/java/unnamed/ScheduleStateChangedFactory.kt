/*
 * Builds a ScheduleStateChanged analytics event for a diffuser schedule. buildFromSession takes
 * the schedule from the second element of the diffuser's scheduleEntry. It finds the fragrance in
 * bays by the schedule's bayType and delegates to buildFromSchedule, which copies fields into the
 * event with the variant fixed to INTUITIVE_V1.
 */
package unnamed

import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.ScheduleState
import com.daldevio.base.analytics.ScheduleStateChanged
import com.daldevio.base.analytics.SchedulesVariant

object ScheduleStateChangedFactory {

    /**
     * Returns null when scheduleEntry or its second element is null; a missing bay only leaves the
     * fragrance fields empty.
     */
    fun HomeDiffuser.buildFromSession(
        scheduleState: ScheduleState,
        flow: AnalyticsAppFlow,
    ): ScheduleStateChanged? = scheduleEntry?.second?.let { dbEntity ->
        dbEntity.buildFromSchedule(
            deviceId = deviceId,
            scheduleState = scheduleState,
            scheduleFragrance = bays[dbEntity.bayType]?.fragrance,
            flow = flow,
        )
    }

    fun DiffuserSchedule.buildFromSchedule(
        deviceId: String,
        scheduleState: ScheduleState,
        scheduleFragrance: FragranceEntity2?,
        flow: AnalyticsAppFlow,
    ): ScheduleStateChanged {
        return ScheduleStateChanged(
            diffuserDeviceId = deviceId,
            scheduleState = scheduleState,
            bayType = bayType.toAnalyticsEvent(),
            schedulesVariant = SchedulesVariant.INTUITIVE_V1,
            scheduleName = scheduleName?.value.orEmpty(),
            enabledDays = days.enumNamesOf(),
            time12StartTime = startTime.to12HrFormat(true),
            time12EndTime = endTime.to12HrFormat(true),
            fragranceName = scheduleFragrance?.name.orEmpty(),
            fragranceCode = scheduleFragrance?.fragranceVialCode.orEmpty(),
            flow = flow,
        )
    }
}
