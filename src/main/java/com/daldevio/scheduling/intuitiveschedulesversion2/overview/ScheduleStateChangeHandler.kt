/*
 * Adapts a SchedulesOverviewViewModel into a (ScheduleItem, Boolean) -> Unit callback for schedule
 * enable toggles.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel

// Bound reference to SchedulesOverviewViewModel::scheduleStateChanged
private class ScheduleStateChangeHandler(
    private val viewModel: SchedulesOverviewViewModel
) : (ScheduleItem, Boolean) -> Unit { override fun invoke(scheduleItem: ScheduleItem, isEnabled: Boolean) {
    // isEnabled goes through as given, with no comparison against the item's current state.
    viewModel.scheduleStateChanged(scheduleItem, isEnabled)
} }
