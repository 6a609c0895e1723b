/*
 * Gives a function-typed wrapper around a SchedulesOverviewViewModel. Code that expects a
 * schedule-update callback can call it without holding the view model itself.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleDataUpdateType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

// Bound reference to SchedulesOverviewViewModel::updateSchedulesDataHandledByApi
private class ApiScheduleUpdateHandlerThird(
    private val viewModel: SchedulesOverviewViewModel
) : (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit { override fun invoke(scheduleSetupEntity: ScheduleSetupEntity?, updateType: ScheduleDataUpdateType) {
    // Both arguments are passed on unchanged, and null entities are not filtered here.
    viewModel.updateSchedulesDataHandledByApi(scheduleSetupEntity, updateType)
} }
