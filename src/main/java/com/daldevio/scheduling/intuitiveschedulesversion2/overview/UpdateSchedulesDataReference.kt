/*
 * Adapts the view model's updateSchedulesDataHandledByApi to a two-argument function type, with
 * the same forwarding as OverviewScheduleDataUpdateReference.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleDataUpdateType
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

class UpdateSchedulesDataReference(
    private val viewModel: SchedulesOverviewViewModel
) : (ScheduleSetupEntity?, ScheduleDataUpdateType) -> Unit {
    /**
     * The entity, null or not, and the update type pass straight through.
     */
    override fun invoke(entity: ScheduleSetupEntity?, updates: ScheduleDataUpdateType) {
        viewModel.updateSchedulesDataHandledByApi(entity, updates)
    }
}
