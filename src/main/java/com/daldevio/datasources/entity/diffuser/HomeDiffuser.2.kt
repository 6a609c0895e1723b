package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.analytics.ScheduleState
import com.daldevio.base.analytics.ScheduleStateChanged
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.datasources.entity.DataFragranceEntity

import unnamed.CollectionUtils

/**
 * Returns null when there is no running schedule. The bay's fragrance is optional in the event.
 */
fun HomeDiffuser.toScheduleStateChangedEvent(scheduleState: ScheduleState, flow:AnalyticsAppFlow): ScheduleStateChanged? {
    val schedule = runningSchedule?.second
    // A missing schedule gives a null key, so bay and fragrance become null. The nullable cast
    // lets a missing bay through.
    val bay = bays[schedule?.bayType] as HomeDiffuserBay?
    val fragrance = bay?.fragrance
    return schedule?.toScheduleStateChangedEvent(diffuserId,scheduleState,fragrance,flow)
}

/**
 * A missing schedule name or fragrance is sent as an empty string, never null.
 */
fun DiffuserSchedule.toScheduleStateChangedEvent(deviceId:String,scheduleState: ScheduleState,
                                                 scheduleFragrance:DataFragranceEntity?,flow:AnalyticsAppFlow) =
    ScheduleStateChanged(
        deviceId = deviceId,
        scheduleState = scheduleState,
        bayType = bayType.toAnalyticsEvent(),
        scheduleVariant = SchedulesVariant.INTUITIVE_V1,
        scheduleName = scheduleName?.value ?: "",
        scheduleDays = CollectionUtils.toList(days),
        startTime = getFormattedTime(startTime, true),
        endTime = getFormattedTime(endTime, true),
        scheduleFragrance = scheduleFragrance?.name ?: "",
        fragranceVialCode = scheduleFragrance?.fragranceVialCode ?: "",
        appFlow = flow
    )
