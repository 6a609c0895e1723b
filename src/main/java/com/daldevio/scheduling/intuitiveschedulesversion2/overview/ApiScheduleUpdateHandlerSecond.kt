/*
 * Turns a SchedulesOverviewViewModel into a function value with the same signature as its API
 * update method. Passing an instance as a callback routes each invocation straight into the view
 * model.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleDataUpdateType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

// Bound reference to SchedulesOverviewViewModel::updateSchedulesDataHandledByApi
private class ApiScheduleUpdateHandlerSecond(
    private val viewModel: SchedulesOverviewViewModel
) : (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit { override fun invoke(scheduleSetupEntity: ScheduleSetupEntity?, updateType: ScheduleDataUpdateType) {
    // Forwards both arguments as they are; a null entity reaches the view model without any check
    // here.
    viewModel.updateSchedulesDataHandledByApi(scheduleSetupEntity, updateType)
} }
