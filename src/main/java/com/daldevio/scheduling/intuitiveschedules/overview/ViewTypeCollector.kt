/*
 * Turns each emitted view-type index into a screen analytics event built from the schedule's
 * describe() result. It stores the event in shared state and reports it through a callback.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent
import com.daldevio.base.analytics.ScreenEvents.SchedulesCalendarScreenEvent
import com.daldevio.base.analytics.ScreenEvents.SchedulesListScreenEvent
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule
import com.daldevio.scheduling.intuitiveschedules.describe

import kotlinx.coroutines.flow.FlowCollector

class ViewTypeCollector(
    private val intuitiveSchedule: IntuitiveSchedule,
    private val eventState: MutableState<ScheduleScreenEvent>,
    private val screenEventCallback: State<(ScheduleScreenEvent) -> Unit>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = handleViewType(value)

    private fun handleViewType(viewTypeIndex: Int) {
        // Only an index equal to CALENDAR's ordinal gives a calendar event; every other value,
        // including one outside the enum, is treated as the list view.
        if (SchedulesOverviewViewType.CALENDAR.ordinal == viewTypeIndex) {
            eventState.value = SchedulesCalendarScreenEvent(
                intuitiveSchedule.describe(),
                ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
            )
            // The callback is read from State at each emit, so the latest one set by the caller
            // receives the event just stored.
            screenEventCallback.value.invoke(eventState.value)
        } else {
            eventState.value = SchedulesListScreenEvent(
                intuitiveSchedule.describe(),
                ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
            )
            screenEventCallback.value.invoke(eventState.value)
        }
    }
}
