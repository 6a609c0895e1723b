/*
 * Wraps a SchedulesOverviewViewModel as a plain two-argument function value. Callers that expect a
 * (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit callback can then forward API-driven
 * schedule updates to the view model.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleDataUpdateType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

// Bound reference to SchedulesOverviewViewModel::updateSchedulesDataHandledByApi
private class ApiScheduleUpdateHandler(
    private val viewModel: SchedulesOverviewViewModel
) : (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit { override fun invoke(scheduleSetupEntity: ScheduleSetupEntity?, updateType: ScheduleDataUpdateType) {
    // The nullable entity and the update type go through unchanged, so null handling is left to
    // the view model.
    viewModel.updateSchedulesDataHandledByApi(scheduleSetupEntity, updateType)
} }
